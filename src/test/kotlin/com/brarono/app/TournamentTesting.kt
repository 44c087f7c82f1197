package com.brarono.app

import android.os.Handler
import android.os.Looper
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Helpers of the tournament, payment, bracket and my-tournaments tests. */
internal object TournamentTesting {
    /**
     * AppRule runs the app's HTTP calls inline, so a request ends within the tap that starts it. From this
     * call on they wait instead, until [release] runs them on the main looper: a test can see the screen
     * while a request runs.
     */
    fun AppRule.holdHttp() {
        holding = true
        val main = Handler(Looper.getMainLooper())
        runHttpWith { command -> if (holding) synchronized(held) { held += command } else main.post(command) }
    }

    @Volatile private var holding = false
    private val held = ArrayList<Runnable>()

    fun release() {
        holding = false
        val main = Handler(Looper.getMainLooper())
        synchronized(held) { held.forEach { main.post(it) }; held.clear() }
    }

    /** Waits for [done], running what the app posted to the main looper (its HTTP calls) meanwhile. */
    fun AppRule.until(done: () -> Boolean) = compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); done() }

    fun AppRule.text(t: String, substring: Boolean = false) =
        until { compose.onAllNodesWithText(t, substring = substring).fetchSemanticsNodes().isNotEmpty() }

    fun AppRule.toast(t: String) = until { ShadowToast.getTextOfLatestToast() == t }

    /** Waits until the screen's scrolling list holds [t], scrolled into view. */
    fun AppRule.show(t: String) = until {
        runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(t)) }.isSuccess
    }

    fun AppRule.click(t: String) = compose.onNodeWithText(t).performClick()

    /** Taps a tournament's title on the home feed and waits for its page. */
    fun AppRule.openTournament(title: String = "Cup") {
        text(title)
        compose.onAllNodesWithText(title)[0].performClick()
        text("Слоты:", substring = true)
    }
}
