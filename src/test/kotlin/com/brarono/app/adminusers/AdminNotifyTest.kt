/*
 * Tests the admin broadcast screen. Sent notifications are read back per player over the API with
 * that player's token, and blank input must be refused.
 */
package com.brarono.app.adminusers

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.brarono.app.AppRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AdminNotifyTest {
    private lateinit var player: AppRule.Session
    private lateinit var other: AppRule.Session

    /**
     * Both players are registered before the admin signs in, so both exist when the broadcast is
     * sent.
     */
    @get:Rule val app = AppRule {
        player = register("111111")
        other = register("222222")
        signIn(admin())
        cacheRegion()
    }


    private fun send() = app.compose.onNodeWithText("Отправить").performScrollTo().performClick()

    /**
     * Titles come in the order the API returns them; the first player is the default.
     */
    private fun titles(p: AppRule.Session = player) = app.call("GET", "api/notifications", token = p.token)
        .getAsJsonArray("notifications").map { it.asJsonObject["title"].asString }

    @Test fun sentNotificationReachesThePlayers() {
        app.openAdminRow("Рассылка уведомлений")
        app.waitText("Рассылка")
        app.compose.onNodeWithText("Заголовок").performTextInput("Турнир завтра")
        app.compose.onNodeWithText("Текст уведомления").performTextInput("Начало в 18:00")
        send()
        app.waitForToast("Уведомление отправлено")
        assertEquals(listOf("Турнир завтра"), titles())
        assertEquals(listOf("Турнир завтра"), titles(other))
        // with a player id it goes to that player only
        app.compose.onNodeWithText("Заголовок").performTextInput("Лично")
        app.compose.onNodeWithText("Текст уведомления").performTextInput("Только вам")
        app.compose.onNodeWithText("ID игрока (необязательно)").performTextInput(player.id)
        send()
        // Waits for the player's second title, then checks the other player still has only the
        // first.
        app.waitFor { titles().size == 2 }
        assertEquals(listOf("Турнир завтра"), titles(other))
    }

    @Test fun blankTitleOrBodyIsRefused() {
        app.openAdminRow("Рассылка уведомлений")
        app.waitText("Рассылка")
        send()
        assertEquals("Заполните заголовок и текст", ShadowToast.getTextOfLatestToast())
        app.compose.onNodeWithText("Заголовок").performTextInput("Только заголовок")
        // A body of only spaces counts as blank, like an empty one.
        app.compose.onNodeWithText("Текст уведомления").performTextInput("   ")
        // Cleared so the check below cannot pass on the toast from the first tap.
        ShadowToast.reset()
        send()
        assertEquals("Заполните заголовок и текст", ShadowToast.getTextOfLatestToast())
        // Neither refused send may store a notification.
        assertEquals(emptyList<String>(), titles())
    }
}
