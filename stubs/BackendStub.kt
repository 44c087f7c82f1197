// A STAND-IN for the Brarono app's backend, not the real server. It answers the endpoints of
// network/ApiService.kt from data held in memory, so the app can run and be tested under
// Robolectric on this machine. It binds 127.0.0.1 (the host argument exists only for the
// network-namespace discovery test). Start: see README.md ("Backend stand-in").
package com.brarono.app.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** An error answered with [status] and {"success":false,"error":message}. */
internal class Fail(val status: Int, message: String) : Exception(message)

internal fun fail(status: Int, message: String): Nothing = throw Fail(status, message)

/** One request: path variables, query, JSON body and the bearer token. */
internal class Call(val vars: List<String>, val query: Map<String, String>, val body: JsonObject, val token: String?) {
    /** A body field as text; missing or JSON null reads as null. */
    fun str(name: String): String? = body.get(name)?.takeUnless { it.isJsonNull }?.let {
        if (it.isJsonPrimitive) it.asString else it.toString()
    }
    fun int(name: String): Int? = str(name)?.toDoubleOrNull()?.toInt()
    fun double(name: String): Double? = str(name)?.toDoubleOrNull()
    fun bool(name: String): Boolean? = body.get(name)?.takeUnless { it.isJsonNull }?.let {
        val p = it.asJsonPrimitive
        if (p.isBoolean) p.asBoolean else p.asString == "true" || p.asString == "1"
    }
}

class BackendStub(
    port: Int = 0,
    val host: String = "127.0.0.1",
    adminAccount: String = "admin",
    adminPassword: String = "admin123",
    latestVersionCode: Int = 0,
    latestVersionName: String = "",
    downloadUrl: String = "",
    private val udp: Boolean = true,
) {
    private val requestedPort = port
    private val gson = Gson()
    private val store = StubStore(adminAccount, adminPassword, latestVersionCode, latestVersionName, downloadUrl)
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private var udpSocket: DatagramSocket? = null

    /** The bound port once started. */
    var port: Int = port
        private set
    val baseUrl: String get() = "http://$host:$port/"

    /** Push tokens registered through api/devices: token to user id. */
    val devices: Map<String, String> get() = store.devices

    fun start(): BackendStub {
        executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "backend-stub").apply { isDaemon = true } }
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName(host), requestedPort), 0)
        s.executor = executor
        s.createContext("/") { ex -> handle(ex) }
        s.start()
        server = s
        port = s.address.port
        if (udp) startUdp()
        return this
    }

    fun stop() {
        udpSocket?.close()
        udpSocket = null
        server?.stop(0)
        server = null
        executor?.shutdownNow()
        executor = null
    }

    /**
     * Answers a "PING" datagram on the server's port with {"url": "<base url>"}, as
     * LocalServerFinder expects. On 127.0.0.1 it binds the loopback address; on any other host
     * (the discovery test's own network namespace) it binds the wildcard address of that
     * namespace, since a socket bound to one unicast address receives no broadcasts.
     */
    private fun startUdp() {
        val addr = InetAddress.getByName(host)
        val socket = DatagramSocket(InetSocketAddress(if (addr.isLoopbackAddress) addr else InetAddress.getByName("0.0.0.0"), port))
        udpSocket = socket
        Thread({
            val buf = ByteArray(512)
            while (!socket.isClosed) {
                try {
                    val packet = DatagramPacket(buf, buf.size)
                    socket.receive(packet)
                    if (String(packet.data, 0, packet.length, Charsets.UTF_8).trim() == "PING") {
                        val reply = "{\"url\": \"$baseUrl\"}".toByteArray(Charsets.UTF_8)
                        socket.send(DatagramPacket(reply, reply.size, packet.socketAddress))
                    }
                } catch (_: Exception) {
                    // closed by stop(), or a bad datagram
                }
            }
        }, "backend-stub-udp").apply { isDaemon = true }.start()
    }

    private fun handle(ex: HttpExchange) {
        val (status, answer) = try {
            val path = ex.requestURI.rawPath.trim('/').split('/').filter { it.isNotEmpty() }
                .map { URLDecoder.decode(it, "UTF-8") }
            val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.contains('=') }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
            }
            val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val body = text.takeIf { it.isNotBlank() }?.let { JsonParser.parseString(it) }
                ?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
            val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
            200 to synchronized(store) { store.route(ex.requestMethod, path, query, body, token) }
        } catch (f: Fail) {
            f.status to mapOf("success" to false, "error" to f.message)
        } catch (e: Exception) {
            500 to mapOf("success" to false, "error" to (e.message ?: e.toString()))
        }
        val bytes = gson.toJson(answer).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}

/**
 * Command line: BackendStubKt [port (0 = free)] [admin account] [admin password]
 * [latest version code] [latest version name] [download url]. Prints the base URL and runs until
 * killed. -Dbackend.host=<address> and -Dbackend.udp=false are for the discovery test's own network
 * namespace only.
 */
fun main(args: Array<String>) {
    val stub = BackendStub(
        port = args.getOrNull(0)?.toInt() ?: 0,
        host = System.getProperty("backend.host") ?: "127.0.0.1",
        adminAccount = args.getOrNull(1) ?: "admin",
        adminPassword = args.getOrNull(2) ?: "admin123",
        latestVersionCode = args.getOrNull(3)?.toInt() ?: 0,
        latestVersionName = args.getOrNull(4) ?: "",
        downloadUrl = args.getOrNull(5) ?: "",
        udp = System.getProperty("backend.udp") != "false",
    ).start()
    println(stub.baseUrl)
    CountDownLatch(1).await()
}
