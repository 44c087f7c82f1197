package com.brarono.app.network

import android.content.Context
import android.telephony.TelephonyManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import com.brarono.app.MainActivity
import java.net.NetworkInterface
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Local server discovery, run only by .ci/discovery-netns inside the network namespaces it makes: this JVM in
 * brapp (10.213.7.2), the backend stand-in started in brsrv (10.213.7.1). Not part of the plain `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
class LocalServerDiscoveryNetns {
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private val serverHost = System.getenv("BRARONO_SERVER_HOST")
    private var server: Process? = null

    /** Refuses to run anywhere but in the test namespace: discovery broadcasts and scans every local /24. */
    private val onlyInTheTestNamespace = TestRule { base, _ ->
        check(NetworkInterface.getByName("brveth1") != null && LocalServerFinder.localIpv4() == listOf("10.213.7.2")) {
            "run by .ci/discovery-netns only"
        }
        base
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    private fun startServer(udp: Boolean) {
        server = ProcessBuilder("ip", "netns", "exec", System.getenv("BRARONO_SERVER_NETNS"),
            System.getProperty("java.home") + "/bin/java", "-Dbackend.host=$serverHost", "-Dbackend.udp=$udp",
            "-cp", System.getProperty("java.class.path"), "com.brarono.app.stubs.BackendStubKt", "8787")
            .redirectErrorStream(true).start()
        server!!.inputStream.bufferedReader().readLine()  // the stand-in prints its URL once it listens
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
