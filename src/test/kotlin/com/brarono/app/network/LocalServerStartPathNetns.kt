/*
 * Runs the app's start path inside the test network namespace, with the configured server address
 * unreachable and the backend stub answering on the local network. The earlierStart rule checks
 * the namespace, starts the stub with UDP answering, sets the SIM to kz and sets the unreachable
 * address in ApiConfig. Except in the no-session test, it also saves a session, then runs the test
 * and stops the stub afterwards. The tests wait for ApiConfig to switch to the stub's address and
 * for home or login to appear.
 */
package com.brarono.app.network

import android.content.Context
import android.telephony.TelephonyManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import com.brarono.app.MainActivity
import com.brarono.app.network.LocalServerDiscoveryNetns.Companion.startServer
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestName
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The start path with the configured server unreachable; run by .ci/discovery-netns only, like LocalServerDiscoveryNetns. */
@RunWith(RobolectricTestRunner::class)
class LocalServerStartPathNetns {
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private var server: Process? = null
    /**
     * Not a rule field of its own; the chain makes it outermost so earlierStart can read the
     * method name.
     */
    private val name = TestName()

    /** An earlier start stored a session (or none); the configured server no longer answers; a local one does. */
    private val earlierStart = TestRule { base, _ ->
        object : org.junit.runners.model.Statement() {
            // All of this runs before the activity starts, because compose sits innermost in the
            // chain.
            override fun evaluate() {
                LocalServerDiscoveryNetns.checkInTheTestNamespace()
                // The stub is started before the activity, so discovery at start can already reach
                // it.
                server = startServer(udp = true)
                try {
                    shadowOf(context.getSystemService(TelephonyManager::class.java)).setSimCountryIso("kz")
                    ApiConfig.set(context, "http://127.0.0.1:9/")
                    if (name.methodName != "regionGateFindsTheLocalServerWithoutASession")
                        // Skipped for the one named method, so that test starts without a session
                        // and must end on login.
                        SessionStore.save(context, "token", "u1", "700100200", "user", null, null)
                    base.evaluate()
                } finally {
                    // Destroys the child process and waits for it in finally, so it never outlives
                    // a failed test.
                    server?.destroy()
                    server?.waitFor()
                }
            }
        }
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The chain runs name, then earlierStart, then compose, so the activity launches only after
     * the stub, SIM, address and session are in place.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(name).around(earlierStart).around(compose)

    @Test fun findsTheLocalServerAndOpensHome() {
        // The wait is longer than elsewhere to leave room for discovery; the address must become
        // the stub's host on port 8787.
        compose.waitUntil(30_000) { ApiConfig.get(context) == "http://${System.getenv("BRARONO_SERVER_HOST")}:8787/" }
        // The switch must also mark the address as a local server in ApiConfig.
        assertTrue(ApiConfig.isLocalServer(context))
        // Home's refresh icon
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Обновить").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun regionGateFindsTheLocalServerWithoutASession() {
        compose.waitUntil(30_000) { ApiConfig.get(context) == "http://${System.getenv("BRARONO_SERVER_HOST")}:8787/" }
        // Without a session, the found server leads to login instead of home.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Вход в аккаунт").fetchSemanticsNodes().isNotEmpty() }
    }
}
