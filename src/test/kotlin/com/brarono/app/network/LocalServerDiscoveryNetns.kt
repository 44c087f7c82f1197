package com.brarono.app.network

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.net.NetworkInterface
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Local server discovery, run only by .ci/discovery-netns inside the network namespaces it makes: this JVM in
 * brapp (10.213.7.2), the backend stand-in started in brsrv (10.213.7.1). Not part of the plain `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
class LocalServerDiscoveryNetns {
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private val serverHost = System.getenv("BRARONO_SERVER_HOST")
    private var server: Process? = null

    private val onlyInTheTestNamespace = TestRule { base, _ -> checkInTheTestNamespace(); base }

    private fun startServer(udp: Boolean) {
        server = Companion.startServer(udp)
    }

    companion object {
        /** Refuses to run anywhere but in the test namespace: discovery broadcasts and scans every local /24. */
        fun checkInTheTestNamespace() =
            check(NetworkInterface.getByName("brveth1") != null && LocalServerFinder.localIpv4() == listOf("10.213.7.2")) {
                "run by .ci/discovery-netns only"
            }

        /** Starts the stand-in on port 8787 in the other namespace; answers once it listens. */
        fun startServer(udp: Boolean): Process = ProcessBuilder("ip", "netns", "exec", System.getenv("BRARONO_SERVER_NETNS"),
            System.getProperty("java.home") + "/bin/java", "-Dbackend.host=" + System.getenv("BRARONO_SERVER_HOST"),
            "-Dbackend.udp=$udp", "-cp", System.getProperty("java.class.path"), "com.brarono.app.stubs.BackendStubKt", "8787")
            .redirectErrorStream(true).start()
            .also { it.inputStream.bufferedReader().readLine() }  // the stand-in prints its URL once it listens
    }

    @After fun stopServer() {
        server?.destroy()
        server?.waitFor()
    }

    @get:Rule val rules: RuleChain = RuleChain.outerRule(onlyInTheTestNamespace)

    @Test fun foundByUdp() {
        startServer(udp = true)
        assertEquals(LocalServerFinder.Result("http://$serverHost:8787/", "udp"), runBlocking { LocalServerFinder.discover(context) })
    }

    @Test fun foundByTheSubnetScanWhenUdpIsSilent() {
        startServer(udp = false)
        assertEquals(LocalServerFinder.Result("http://$serverHost:8787/", "scan"), runBlocking { LocalServerFinder.discover(context) })
    }

    @Test fun nothingFound() {
        assertNull(runBlocking { LocalServerFinder.discover(context) })
    }
}
