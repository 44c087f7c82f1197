/*
 * Tests the admin users screen and holds the admin-screen helpers that the payments and notify
 * tests in this package also call. Setup registers Alpha, registers Bravo with game id 7777 and
 * makes Bravo a moderator. It then signs in either the admin or, for tests whose names start with
 * moderator, Bravo. The tests search and filter the list, change a role, ban and unban, end a
 * session and award a reward, and check the outcomes over the API.
 */
package com.brarono.app.adminusers

import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.brarono.app.AppRule
import com.brarono.app.models.LoginRequest
import com.brarono.app.models.RegisterRequest
import com.brarono.app.models.SetRoleRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestName
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Waits for home, opens the admin menu by Settings' admin row and taps [row] there. */
internal fun AppRule.openAdminRow(row: String) {
    openAdmin()
    waitText(row)
    compose.onNodeWithText(row).performClick()
}

/** Waits as waitUntil does, running what the app's HTTP calls posted to the main looper meanwhile. */
internal fun AppRule.waitFor(condition: () -> Boolean) = compose.waitUntil(10_000) {
    // Idling the main looper on each poll lets posted HTTP results reach the screen before the
    // condition is checked.
    shadowOf(Looper.getMainLooper()).idle()
    condition()
}

internal fun AppRule.waitText(text: String) = waitFor { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

/**
 * On timeout the error names the latest toast, keeping the original failure as its cause.
 */
internal fun AppRule.waitForToast(text: String) = try {
    waitFor { ShadowToast.getTextOfLatestToast() == text }
} catch (e: Throwable) { throw AssertionError("latest toast: " + ShadowToast.getTextOfLatestToast(), e) }

@RunWith(RobolectricTestRunner::class)
class AdminUsersTest {
    private lateinit var alpha: AppRule.Session

    @get:Rule(order = 0) val name = TestName()
    @get:Rule(order = 1) val app = AppRule {
        alpha = register("111111", nickname = "Alpha")
        // Registered by a raw request so a game id, 7777, and a password can be set; the session
        // is then taken by login.
        call("POST", "api/auth/register", RegisterRequest("Bravo", "222222", "7777", "secret1", "secret1"))
        val bravo = login("222222")
        val admin = admin()
        call("POST", "api/admin/users/role", SetRoleRequest(bravo.id, "moderator"), admin.token)
        // TestName is the outer rule, so the method name is known here; names starting with
        // moderator sign in Bravo.
        signIn(if (name.methodName.startsWith("moderator")) login("222222") else admin)
        cacheRegion()
    }


    private fun openUser(nick: String) {
        app.openAdminRow("Пользователи")
        app.waitText(nick)
        app.compose.onNodeWithText(nick).performClick()
    }

    /**
     * Reads the whole user list with the admin token and picks the user by id; first throws if the
     * id is missing.
     */
    private fun role(id: String): String = app.call("GET", "api/admin/users?admin_id=", token = app.admin().token)
        .getAsJsonArray("users").map { it.asJsonObject }.first { it["id"].asString == id }["role"].asString

    @Test fun listSearchesByAccountNicknameAndGameIdWithinRoleTabs() {
        app.openAdminRow("Пользователи")
        app.waitText("Alpha")
        // Three users: Alpha, Bravo and the admin.
        app.compose.onNodeWithText("Пользователи (3)").assertExists()
        val search = app.compose.onNode(hasSetTextAction())
        // Mixed case still finds Bravo, so the search ignores case.
        search.performTextInput("bRaVo")
        app.compose.onNodeWithText("Bravo").assertExists(); app.assertNoText("Alpha")
        search.performTextClearance(); search.performTextInput("7777")
        app.compose.onNodeWithText("Игровой ID 7777").assertExists(); app.assertNoText("Alpha")
        search.performTextClearance(); search.performTextInput("111111")
        app.compose.onNodeWithText("Аккаунт 111111").assertExists(); app.assertNoText("Bravo")
        // the tab narrows together with the search
        app.compose.onNodeWithText("Модеры").performClick()
        app.assertNoText("Alpha")
        search.performTextClearance()
        app.compose.onNodeWithText("Bravo").assertExists(); app.assertNoText("Alpha")
        app.compose.onNodeWithText("Админы").performClick()
        app.compose.onNodeWithText("Аккаунт admin").assertExists(); app.assertNoText("Bravo")
        app.compose.onNodeWithText("Игроки").performClick()
        app.compose.onNodeWithText("Alpha").assertExists(); app.assertNoText("Bravo")
    }

    @Test fun setsARole() {
        openUser("Alpha")
        app.compose.onNodeWithText("Изменить роль").performClick()
        app.compose.onNodeWithText("Модератор — турниры и участники").performClick()
        app.compose.onNodeWithText("Сохранить").performClick()
        app.waitForToast("Роль изменена: moderator")
        assertEquals("moderator", role(alpha.id))
        app.waitText("MOD")
        // another session takes this admin's rights meanwhile: the refused change is not reported as done
        val admin = app.admin()
        // The admin drops its own role over the API, so the next change made from the screen is
        // refused by the server.
        app.call("POST", "api/admin/users/role", SetRoleRequest(admin.id, "user"), admin.token)
        app.compose.onNodeWithText("Alpha").performClick()
        app.compose.onNodeWithText("Изменить роль").performClick()
        app.compose.onNodeWithText("Игрок").performClick()
        app.compose.onNodeWithText("Сохранить").performClick()
        // showedToast checks every toast shown, so a success toast at any point would fail the
        // next line.
        app.waitFor { ShadowToast.showedToast("Ошибка") }
        assertFalse(ShadowToast.showedToast("Готово"))
        // Alpha keeps the moderator role from the first change.
        assertEquals("moderator", app.call("GET", "api/auth/me", token = alpha.token).getAsJsonObject("user")["role"].asString)
    }

    @Test fun bansWithAReasonSoLoginIsRefusedThenUnbans() {
        openUser("Alpha")
        app.compose.onNodeWithText("Заблокировать").performClick()
        app.compose.onNodeWithText("Причина блокировки").performTextInput("читы")
        // The first tap on this label opened the reason input; this second tap confirms the ban
        // after the reason is typed.
        app.compose.onNodeWithText("Заблокировать").performClick()
        app.waitForToast("Заблокирован")
        app.waitText("БАН")
        val refused = app.call("POST", "api/auth/login", LoginRequest("111111", "secret1"))
        // The login error carries the ban reason typed above.
        assertEquals("Аккаунт заблокирован: читы", refused["error"].asString)
        app.compose.onNodeWithText("Баны").performClick()
        app.compose.onNodeWithText("Alpha").performClick()
        app.compose.onNodeWithText("Разблокировать").performClick()
        // As with the ban, the second tap confirms.
        app.compose.onNodeWithText("Разблокировать").performClick()
        app.waitForToast("Разблокирован")
        app.waitFor { app.compose.onAllNodesWithText("БАН").fetchSemanticsNodes().isEmpty() }
        assertTrue(app.call("POST", "api/auth/login", LoginRequest("111111", "secret1"))["success"].asBoolean)
    }

    @Test fun kickEndsTheUsersSession() {
        // The session is valid before the kick, so the later failure comes from it.
        assertTrue(app.call("GET", "api/auth/me", token = alpha.token)["success"].asBoolean)
        openUser("Alpha")
        app.compose.onNodeWithText("Завершить сеанс (кик)").performClick()
        app.waitForToast("Сеанс завершён")
        // After the kick, the old token no longer passes api/auth/me.
        assertFalse(app.call("GET", "api/auth/me", token = alpha.token)["success"].asBoolean)
    }

    @Test fun awardsARewardButNotWithoutATitle() {
        openUser("Alpha")
        app.compose.onNodeWithText("Выдать награду").performClick()
        app.compose.onNodeWithText("Описание").performTextInput("Без названия")
        app.compose.onNodeWithText("Выдать").performClick()
        // A title is required. After the tap without one, the reward text must be gone, and the
        // final check shows that nothing was stored.
        app.assertNoText("Награда для Alpha")
        app.compose.onNodeWithText("Alpha").performClick()
        app.compose.onNodeWithText("Выдать награду").performClick()
        app.compose.onNodeWithText("Название награды").performTextInput("MVP недели")
        app.compose.onNodeWithText("Выдать").performClick()
        app.waitForToast("Награда выдана")
        val rewards = app.call("GET", "api/users/${alpha.id}", token = alpha.token).getAsJsonArray("rewards")
        // Only the titled reward exists.
        assertEquals(listOf("MVP недели"), rewards.map { it.asJsonObject["title"].asString })
    }

    @Test fun writeANotificationOpensTheBroadcastScreen() {
        openUser("Alpha")
        app.compose.onNodeWithText("Написать уведомление").performClick()
        // The user's notify action lands on the broadcast screen.
        app.waitText("Рассылка")
    }

    @Test fun moderatorSeesNoBanOrRoleActions() {
        openUser("Alpha")
        app.compose.onNodeWithText("Выдать награду").assertExists()
        // The moderator may award rewards but is shown neither ban nor role actions.
        app.assertNoText("Заблокировать")
        app.assertNoText("Изменить роль")
    }
}
