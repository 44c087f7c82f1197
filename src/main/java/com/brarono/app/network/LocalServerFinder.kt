package com.brarono.app.network

import android.content.Context
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.HttpURLConnection
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.Semaphore

/**
 * Finds a Brarono server on the local network without a hard-coded IP. Two strategies run in order:
 *
 *  1. UDP BROADCAST: sends "PING" to 255.255.255.255 and to each local directed broadcast on every
 *     port and listens up to ~1.5s for a reply carrying a "url" field. A found URL is still verified
 *     over HTTP.
 *  2. TCP SUBNET SCAN (fallback): concurrently probes GET http://IP:PORT/api/health across each local
 *     /24 for every port, bounded to ~12s.
 *
 * A server is one whose /api/health body contains "Brarono" or "TOURNEY".
 * Uses only the JDK / HttpURLConnection; the work runs on `Dispatchers.IO`.
 */
object LocalServerFinder {

    /** Ports probed, in order. */
    val DEFAULT_PORTS = listOf(8787, 8788, 3000, 8080)

    private const val UDP_MAGIC = "PING"

    private const val OVERALL_TIMEOUT_MS = 12_000L
    private const val UDP_WINDOW_MS = 1_500L
    private const val PROBE_TIMEOUT_MS = 900

    data class Result(
        /** A normalized server base ending in "/", e.g. "http://192.168.1.40:8788/". */
        val baseUrl: String,
        /** "udp" | "scan" - how the server was found. */
        val method: String,
    )

    /**
     * Discover a server on the local network. Returns the first verified server (UDP broadcast
     * first, then a TCP subnet scan), or null if nothing answered.
     */
    suspend fun discover(context: Context, ports: List<Int> = DEFAULT_PORTS): Result? = withContext(Dispatchers.IO) {
        /**
         * The subnet scan runs only when no UDP reply passed verification.
         */
        udpDiscover(ports) ?: tcpScan(ports)
    }

    // ---------- UDP broadcast discovery ----------

    /**
     * Try to discover the server via UDP broadcast across [ports]. For each port a tiny PING
     * datagram is sent; the reply carries the server URL in a "url" field, which is verified
     * over HTTP before it is trusted. Returns the first verified result, or null.
     */
    private fun udpDiscover(ports: List<Int>): Result? {
        for (port in ports) {
            val url = udpProbe(port) ?: continue
            if (verify(url)) return Result(baseUrl = url, method = "udp")
        }
        return null
    }

    private fun udpProbe(port: Int): String? {
        val socket = try {
            DatagramSocket().apply {
                broadcast = true
                // Each receive blocks at most 900 ms. A quiet gap that long throws, which ends the
                // probe even if the 1.5 s window has time left.
                soTimeout = 900
            }
        } catch (_: Exception) {
            return null
        }
        return try {
            val payload = UDP_MAGIC.toByteArray(Charsets.UTF_8)
            // A set keeps a broadcast address shared by several interfaces, or listed twice, from
            // being sent more than once.
            val targets = buildSet {
                add("255.255.255.255")
                broadcastAddresses().forEach { add(it) }
            }
            for (b in targets) {
                try {
                    val pkt = DatagramPacket(payload, payload.size, InetAddress.getByName(b), port)
                    // Send failures are per target, so one unreachable broadcast address does not
                    // stop the others.
                    socket.send(pkt)
                } catch (_: Exception) {}
            }
            val deadline = System.currentTimeMillis() + UDP_WINDOW_MS
            val buf = ByteArray(2048)
            while (System.currentTimeMillis() < deadline) {
                val reply = DatagramPacket(buf, buf.size)
                socket.receive(reply)
                // The buffer is reused across replies, so only the first reply.length bytes belong
                // to this datagram.
                val text = String(reply.data, 0, reply.length, Charsets.UTF_8)
                parseUrl(text)?.let { return it }
            }
            null
        } catch (_: Exception) {
            // a receive timeout or socket error ends the probe
            null
        } finally {
            try { socket.close() } catch (_: Exception) {}
        }
    }

    private fun parseUrl(json: String): String? {
        // Tiny targeted parse - only the "url" field is needed.
        val key = "\"url\""
        val idx = json.indexOf(key)
        if (idx < 0) return null
        val colon = json.indexOf(':', idx)
        if (colon < 0) return null
        var i = colon + 1
        // skip spaces / opening quote
        while (i < json.length && (json[i] == ' ' || json[i] == '"')) i++
        // value runs to the closing quote, or to the end of the text
        val end = json.indexOf('"', i).let { if (it < 0) json.length else it }
        if (end <= i) return null
        val raw = json.substring(i, end)
        // Only http(s) values are accepted, and a trailing "/" is ensured so that "api/health" can
        // be appended directly.
        if (!raw.startsWith("http://") && !raw.startsWith("https://")) return null
        return if (raw.endsWith("/")) raw else "$raw/"
    }

    // ---------- TCP subnet fallback scan ----------

    private suspend fun tcpScan(ports: List<Int>): Result? {
        // Derive local IPv4 /24 prefixes from the active interfaces.
        val prefixes = localIpv4()
            .map { it.substringBeforeLast('.') }
            .filter { it.isNotBlank() }
            .distinct()
        if (prefixes.isEmpty()) return null

        val candidates = ArrayList<String>()
        for (prefix in prefixes) {
            for (port in ports) {
                // host addr .1..254 (skip .0 net + .255 broadcast)
                for (host in 1..254) candidates.add("http://$prefix.$host:$port/")
            }
        }

        // Caps open connections at 48. For one prefix and the 4 default ports there are 4 × 254 =
        // 1016 candidates, each taking up to 900 ms to connect plus 900 ms to read.
        val sem = Semaphore(48)
        return coroutineScope {
            withTimeoutOrNull(OVERALL_TIMEOUT_MS) {
                val probes = candidates.map { base ->
                    async {
                        sem.acquire()
                        try { probe(base) } finally { sem.release() }
                    }
                }
                // Probes are awaited in candidate order (prefix, then port, then host), so the chosen
                // server is the first in that order, not the fastest to answer; the probes still
                // waiting are then cancelled. If the 12 s bound expires first, the scan yields null.
                probes.firstNotNullOfOrNull { it.await() }
                    .also { probes.forEach { p -> p.cancel() } }
                    ?.let { Result(baseUrl = it, method = "scan") }
            }
        }
    }

    private fun probe(baseUrl: String): String? {
        var conn: HttpURLConnection? = null
        return try {
            conn = (URL(baseUrl + "api/health").openConnection() as HttpURLConnection).apply {
                connectTimeout = PROBE_TIMEOUT_MS
                readTimeout = PROBE_TIMEOUT_MS
                requestMethod = "GET"
                useCaches = false
            }
            // A return inside try still runs finally, so the connection is disconnected on every
            // path.
            if (conn.responseCode != 200) return null
            val text = BufferedReader(InputStreamReader(conn.inputStream, Charsets.UTF_8))
                .use { it.readText() }
            if (text.contains("Brarono") || text.contains("TOURNEY",)) baseUrl else null
        } catch (_: Exception) {
            null
        } finally {
            try { conn?.disconnect() } catch (_: Exception) {}
        }
    }

    private fun verify(baseUrl: String): Boolean {
        var conn: HttpURLConnection? = null
        return try {
            conn = (URL(baseUrl + "api/health").openConnection() as HttpURLConnection).apply {
                // Verification allows longer timeouts than scan probes because only one URL is
                // checked.
                connectTimeout = 1_500
                readTimeout = 1_500
                requestMethod = "GET"
            }
            if (conn.responseCode != 200) return false
            val text = BufferedReader(InputStreamReader(conn.inputStream, Charsets.UTF_8))
                .use { it.readText() }
            text.contains("Brarono") || text.contains("TOURNEY",)
        } catch (_: Exception) {
            false
        } finally {
            try { conn?.disconnect() } catch (_: Exception) {}
        }
    }

    // ---------- local interface helpers ----------

    fun localIpv4(): List<String> {
        val out = ArrayList<String>()
        return try {
            val ifaces = NetworkInterface.getNetworkInterfaces() ?: return out
            while (ifaces.hasMoreElements()) {
                val nif = ifaces.nextElement()
                if (!nif.isUp || nif.isLoopback) continue
                val addrs = nif.inetAddresses ?: continue
                while (addrs.hasMoreElements()) {
                    val a = addrs.nextElement()
                    // Loopback and link-local addresses are skipped because they do not identify a
                    // scannable LAN.
                    if (a is Inet4Address && !a.isLoopbackAddress && !a.isLinkLocalAddress) {
                        a.hostAddress?.let { out.add(it) }
                    }
                }
            }
            out
        } catch (_: Exception) {
            // An enumeration error returns whatever addresses were collected before it.
            out
        }
    }

    /** Directed broadcast for each local /24 (x.y.z.255). */
    private fun broadcastAddresses(): List<String> {
        val out = ArrayList<String>()
        for (ip in localIpv4()) {
            val parts = ip.substringBeforeLast('.')
            if (parts.isNotBlank()) out.add("$parts.255")
        }
        return out
    }
}
