/*
 * Checks the tournaments tab against five seeded tournaments: one free, one paid with fee 500, one
 * paid with fee 0, one set live and one finished. shows() matches the counter text and scrolls to
 * each title. Status tabs and fee chips then narrow what the list holds.
 */
package com.brarono.app.home

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performClick
import com.brarono.app.AppRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TournamentsListTest {
    /**
     * Holds Paid Cup's id from setup, so the card test can compare it with the opened route.
     */
    private var paid = ""

    @get:Rule val app = AppRule {
        signIn(register("700100304"))
        createTournament("Free Cup")
        paid = createTournament("Paid Cup", paid = true, fee = "500")
        createTournament("Zero Cup", paid = true, fee = "0")
        setStatus(createTournament("Live Cup"), "live")
        setStatus(createTournament("Done Cup"), "finished")
    }

    private fun openList() {
        app.waitForText("Ближайшие турниры")
        app.compose.onNodeWithText("Турниры").performClick()
        app.waitForText("Free Cup")
    }

    /** The list holds exactly these: its counter gives the number, and each is found in it. */
    private fun shows(vararg titles: String) {
        // The counter is found by its exact text, for example "3" when three titles are passed.
        app.compose.onNodeWithText(titles.size.toString()).assertExists()
        titles.forEach { app.compose.onNode(hasScrollAction()).performScrollToNode(hasText(it)) }
    }

    @Test fun aCardOpensItsTournament() {
        openList()
        app.compose.onNodeWithText("Paid Cup").performClick()
        app.waitForRoute("tournament/{id}", paid)
    }

    @Test fun tabsFilterByStatusAndChipsByFee() {
        openList()
        // The default tab lists the three tournaments that have not started, leaving out Live Cup
        // and Done Cup.
        shows("Free Cup", "Paid Cup", "Zero Cup")
        app.compose.onNodeWithText("Платные", substring = true).performClick()
        shows("Paid Cup")
        // A zero fee counts as free
        app.compose.onNodeWithText("Бесплатные", substring = true).performClick()
        shows("Free Cup", "Zero Cup")
        app.compose.onNodeWithText("Бесплатные", substring = true).performClick()
        // The free chip is tapped a second time before switching to the live tab.
        app.compose.onNodeWithText("Идут").performClick()
        shows("Live Cup")
        app.compose.onNodeWithText("Завершённые").performClick()
        shows("Done Cup")
    }
}
