/*
 * Opens the notifications route from home's bell icon for a freshly registered user. It checks the
 * empty state and going back to home. With two notifications sent, only the one linked to a
 * tournament opens that tournament.
 */
package com.brarono.app.home

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.brarono.app.AppRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationListTest {
    @get:Rule val app = AppRule { signIn(register("700100302")) }

    private fun openList() {
        app.waitForText("Ближайшие турниры")
        app.compose.onNodeWithContentDescription("Уведомления").performClick()
        app.waitForRoute("notifications")
    }

    @Test fun emptyListSaysSoAndBackReturnsHome() {
        openList()
        app.waitForText("Уведомлений пока нет")
        app.compose.onNodeWithContentDescription("Назад").performClick()
        app.waitForRoute("home")
    }

    @Test fun aNotificationShowsAndOneWithATournamentOpensIt() {
        val cup = app.createTournament("Autumn Cup")
        app.notify("Общий сбор", "Без турнира")
        app.notify("Autumn Cup стартует", "Заходите", cup)
        openList()
        app.waitForText("Общий сбор")
        app.compose.onNodeWithText("Общий сбор").performClick()
        // After the UI settles, the route must still be notifications, since this notification
        // names no tournament.
        app.compose.waitForIdle()
        app.waitForRoute("notifications")
        app.compose.onNodeWithText("Autumn Cup стартует").performClick()
        // The third argument to notify linked this entry to cup, whose id the route must carry.
        app.waitForRoute("tournament/{id}", cup)
    }
}
