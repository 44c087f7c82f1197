/*
 * Exercises the settings route, reached from the profile's settings icon, for a signed-in player.
 * A second account, 987654321, also exists so that the server's duplicate-id refusal can be
 * triggered. Dialogs are driven through their text fields, found by set-text action plus label.
 * Each press of the dialog's button then waits either for an inline error or for the dialog's
 * title to vanish. Outcomes are checked on screen, through BackendStub's HTTP API and in the app's
 * stored preferences or session.
 */
package com.brarono.app

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.NavController
import com.brarono.app.models.LoginRequest
import com.brarono.app.network.SessionStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private lateinit var player: AppRule.Session

    @get:Rule val app = AppRule {
        player = register("123456789")
        // This account is never signed in; it exists only so accountDataChecksAndServerRefusal can
        // reuse its id.
        register("987654321")
        signIn(player)
    }

    /** Opens the settings route by the profile's settings icon. */
    private fun openSettings(): NavController {
        val nav = app.openProfile()
        app.compose.onNodeWithContentDescription("Настройки").performClick()
        app.compose.waitUntil(10_000) { nav.currentDestination?.route == "settings" }
        app.waitForText("Player123456789")
        return nav
    }

    /**
     * Both matchers must hold, so only the editable field is chosen, not the settings row that
     * shows the same label.
     */
    private fun field(label: String) = app.compose.onNode(hasSetTextAction() and hasText(label))

    /**
     * The dialog closes on success. Its toast is not awaited: under the compose test's unconfined
     * effect dispatcher the request's coroutine may resume on OkHttp's thread, where no toast can show.
     */
    private fun waitUntilClosed(title: String) = app.compose.waitUntil(10_000) {
        app.compose.onAllNodesWithText(title).fetchSemanticsNodes().isEmpty()
    }

    @Test fun editsAccountData() {
        openSettings()
        // The row and the dialog field share the label "Никнейм": the click opens the dialog, and
        // field() then picks the editable one.
        app.compose.onNodeWithText("Никнейм").performScrollTo().performClick()
        field("Никнейм").performTextReplacement("Ниндзя")
        app.compose.onNodeWithText("Сохранить").performClick()
        waitUntilClosed("Данные аккаунта")
        // header and row
        app.compose.onAllNodesWithText("Ниндзя").assertCountEquals(2)
        val user = app.call("GET", "api/users/${player.id}", token = player.token).getAsJsonObject("user")
        assertEquals("Ниндзя", user.get("nickname").asString)
        // The preference file "tourney_prefs" is read directly (mode 0, private) to prove the new
        // nickname was also stored on the device.
        assertEquals("Ниндзя", app.context.getSharedPreferences("tourney_prefs", 0).getString("nickname", null))
    }

    @Test fun accountDataChecksAndServerRefusal() {
        openSettings()
        // The same account dialog opens from the server-id row. Each field is made valid before
        // the next bad value goes in, so the error awaited is the only one left to report.
        app.compose.onNodeWithText("ID сервера").performScrollTo().performClick()
        fun save(error: String) {
            app.compose.onNodeWithText("Сохранить").performClick()
            app.waitForText(error)
        }
        // One letter is below the two-character minimum.
        field("Никнейм").performTextReplacement("Н")
        save("Никнейм: минимум 2 символа")
        field("Никнейм").performTextReplacement("Ниндзя")
        // Five digits fall short of the 9-10 range; 123456789 has nine and passes.
        field("ID аккаунта").performTextReplacement("12345")
        save("ID аккаунта: 9-10 цифр")
        field("ID аккаунта").performTextReplacement("123456789")
        // only digits are kept
        field("ID сервера").performTextReplacement("ab")
        // With the letters dropped the field is empty, which fails the 3-5 digit rule; "2403" then
        // has four digits.
        save("ID сервера: 3-5 цифр")
        field("ID сервера").performTextReplacement("2403")
        // "me@mail" is refused as an address, while the emptied field at the next step passes the
        // client checks.
        field("Почта").performTextReplacement("me@mail")
        save("Некорректный адрес почты")
        field("Почта").performTextReplacement("")
        // All client checks now pass, so the request reaches BackendStub, which refuses 987654321
        // because the before block registered it.
        field("ID аккаунта").performTextReplacement("987654321")
        save("Аккаунт с таким ID уже зарегистрирован")
    }

    @Test fun changesPassword() {
        openSettings()
        app.compose.onNodeWithText("Пароль").performScrollTo().performClick()
        fun change(error: String) {
            app.compose.onNodeWithText("Изменить").performClick()
            app.waitForText(error)
        }
        // With every field blank, the first error shown is the missing current password.
        change("Введите текущий пароль")
        // "wrong00" is seven characters; its mismatch is expected only after the new-password
        // checks pass.
        field("Текущий пароль").performTextReplacement("wrong00")
        // "abc" has three characters, under the six-character minimum.
        field("Новый пароль").performTextReplacement("abc")
        change("Новый пароль: минимум 6 символов")
        field("Новый пароль").performTextReplacement("newpass1")
        field("Повторите пароль").performTextReplacement("newpass2")
        change("Пароли не совпадают")
        field("Повторите пароль").performTextReplacement("newpass1")
        change("Неверный текущий пароль")
        field("Текущий пароль").performTextReplacement("secret1")
        app.compose.onNodeWithText("Изменить").performClick()
        waitUntilClosed("Смена пароля")
        // Logging in through BackendStub proves the change: "newpass1" succeeds, and "secret1",
        // register's default, now fails.
        assertEquals(true, app.call("POST", "api/auth/login", LoginRequest("123456789", "newpass1")).get("success").asBoolean)
        assertEquals(false, app.call("POST", "api/auth/login", LoginRequest("123456789", "secret1")).get("success").asBoolean)
    }

    @Test fun logsOut() {
        val nav = openSettings()
        app.compose.onNodeWithText("Выйти из аккаунта").performScrollTo().performClick()
        app.compose.waitUntil(10_000) { nav.currentDestination?.route == "login" }
        // No previous back stack entry means logout cleared the stack, so back cannot return to
        // settings.
        assertNull(nav.previousBackStackEntry)
        assertFalse(SessionStore.isLoggedIn(app.context))
        assertEquals("Вы вышли из аккаунта", ShadowToast.getTextOfLatestToast())
    }

    @Test fun websiteAndVersionRows() {
        openSettings()
        // The version row is matched against the build's own VERSION_NAME; performScrollTo fails
        // if no node has that exact text.
        app.compose.onNodeWithText(BuildConfig.VERSION_NAME).performScrollTo()
        // The player is not staff, so settings must not offer the admin panel.
        app.assertNoText("Админ-панель")
        app.compose.onNodeWithText("Официальный сайт").performScrollTo().performClick()
        // Robolectric records started activities instead of launching them, so nextStartedActivity
        // is the intent the website row fired.
        val started = shadowOf(app.context as android.app.Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://tournament-site.example", started.dataString)
    }
}
