/*
 * Checks the home feed against the backend stub, seeded with a signed-in user, a tournament named
 * Spring Cup whose id is kept in cup, and one notification. Tests scroll the feed's scrollable
 * node to reach its items. Some add tournaments and status changes mid-test and use the refresh
 * button to reload. waitForRoute reads the current route to confirm where a tap led.
 */
package com.brarono.app.home

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.brarono.app.AppRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Filled by the rule's setup, which runs before each test, so it holds that run's Spring Cup
     * id.
     */
    private var cup = ""

    @get:Rule val app = AppRule {
        signIn(register("700100301"))
        cup = createTournament("Spring Cup")
        notify("Сбор команд", "Регистрация до пятницы")
    }

    private fun scrollTo(text: String) {
        // Expects exactly one node with a scroll action on screen; onNode fails when several
        // match.
        app.compose.onNode(hasScrollAction()).performScrollToNode(hasText(text))
    }

    @Test fun feedShowsUpcomingAndNotificationsAndOpensTheTournament() {
        app.waitForText("Spring Cup")
        scrollTo("Сбор команд")
        app.compose.onNodeWithText("Регистрация до пятницы").assertExists()
        scrollTo("Spring Cup")
        app.compose.onNodeWithText("Spring Cup").performClick()
        // The route and the id together prove the card opened that very tournament.
        app.waitForRoute("tournament/{id}", cup)
    }

    @Test fun refreshReloadsAndUpcomingHoldsOnlyOpenAndSoon() {
        app.waitForText("Spring Cup")
        val soon = app.createTournament("Soon Cup")
        app.setStatus(soon, "soon")
        app.setStatus(app.createTournament("Live Cup"), "live")
        app.notify("Новый турнир", "Soon Cup скоро")
        // These were created after the feed loaded, so they can only appear through this refresh.
        app.compose.onNodeWithContentDescription("Обновить").performClick()
        app.waitForText("Soon Cup")
        scrollTo("Новый турнир")
        // Live Cup arrives in the same refresh yet stays hidden, so the upcoming section keeps
        // only open and soon tournaments.
        app.assertNoText("Live Cup")
    }

    @Test fun tabsReachTheTournamentsListAndTheProfile() {
        app.waitForText("Spring Cup")
        app.compose.onNodeWithText("Турниры").performClick()
        app.waitForText("Набор")
        app.assertNoText("Ближайшие турниры")
        app.compose.onNodeWithText("Профиль").performClick()
        // The profile tab is checked by its selected state rather than by its content.
        app.compose.onNodeWithText("Профиль").assertIsSelected()
        app.assertNoText("Набор")
        app.compose.onNodeWithText("Главная").performClick()
        app.waitForText("Spring Cup")
    }
}
