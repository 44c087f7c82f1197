/*
 * Exercises the registration form, reached from login's link, against the backend stub with
 * account 700000005 already registered. formChecksAnswerAsTheScreenSays fixes one field at a time
 * and submits after each change, so each validation message shows in turn, then ends on the
 * server's duplicate-account error. validFormCreatesAccountAndOpensHome fills in a new account. It
 * then checks the welcome toast, the account at the stub through app.login, the stored session,
 * and that back finishes the activity.
 */
package com.brarono.app.auth

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.brarono.app.AppRule
import com.brarono.app.network.SessionStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Registration, opened from the login screen's link. */
@RunWith(RobolectricTestRunner::class)
class RegisterTest {
    /**
     * Account 700000005 is registered beforehand so the validation test's last step reaches the
     * server's duplicate error.
     */
    @get:Rule val app = AppRule { cacheRegion(); register("700000005") }

    private fun openForm() {
        app.waitForText("Вход в аккаунт")
        app.compose.onNodeWithText("Нет аккаунта? Регистрация").performClick()
        app.waitForText("Создайте аккаунт Brarono")
    }

    /**
     * Scrolls first because lower fields may be off screen, and uses replacement rather than input
     * so each call overwrites the field's earlier value.
     */
    private fun type(label: String, text: String) =
        app.compose.onNodeWithText(label).performScrollTo().performTextReplacement(text)

    /** Taps the button and waits for [message] under the form. */
    private fun submitExpecting(message: String) {
        app.compose.onNodeWithText("Зарегистрироваться").performScrollTo().performClick()
        app.waitForText(message)
    }

    @Test fun formChecksAnswerAsTheScreenSays() {
        openForm()
        // An empty form stops at the nickname rule, so the nickname is checked before the other
        // fields.
        submitExpecting("Никнейм: минимум 2 символа")
        type("Никнейм", " a ")
        // " a " has three characters yet still fails, so the length counts only what is left after
        // trimming the spaces.
        submitExpecting("Никнейм: минимум 2 символа")
        type("Никнейм", "Player")
        // Letters are dropped from the number fields
        type("ID аккаунта", "12ab345678")
        // With the letters dropped, "12ab345678" leaves 12345678, eight digits, which is below the
        // 9-10 range.
        submitExpecting("ID аккаунта: 9-10 цифр")
        type("ID аккаунта", "700000006")
        type("ID сервера", "24")
        // "24" is two digits, under the 3-5 range.
        submitExpecting("ID сервера: 3-5 цифр")
        type("ID сервера", "2403")
        type("Пароль", "12345")
        // "12345" is five characters, one short of six.
        submitExpecting("Пароль: минимум 6 символов")
        type("Пароль", "secret1")
        type("Повторите пароль", "secret2")
        // The field's hint says it already; the check adds the form's error
        app.compose.onNodeWithText("Зарегистрироваться").performScrollTo().performClick()
        // Two nodes are expected: the repeat field's hint and the form's error, with the same
        // text.
        app.compose.waitUntil(10_000) { app.compose.onAllNodesWithText("Пароли не совпадают").fetchSemanticsNodes().size == 2 }
        type("Повторите пароль", "secret1")
        type("Почта (необязательно)", "me@mail")
        submitExpecting("Некорректный адрес почты")
        type("Почта (необязательно)", "me@mail.kz")
        // A valid form for an account the server already has: the server's error
        type("ID аккаунта", "700000005")
        submitExpecting("Аккаунт с таким ID уже зарегистрирован")
        // A refused registration must leave no session stored.
        assertFalse(SessionStore.isLoggedIn(app.context))
    }

    @Test fun validFormCreatesAccountAndOpensHome() {
        openForm()
        type("Никнейм", "Newbie")
        type("ID аккаунта", "700000007")
        type("ID сервера", "2403")
        type("Пароль", "secret1")
        type("Повторите пароль", "secret1")
        app.compose.onNodeWithText("Зарегистрироваться").performScrollTo().performClick()
        // Polls the latest toast for up to ten seconds until it is the welcome message.
        app.compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "Добро пожаловать в Brarono!" }
        // The form gone and login absent means navigation went on to home.
        app.waitUntilGone("Создайте аккаунт Brarono")
        app.assertNoText("Вход в аккаунт")
        // The account now exists at the stand-in
        assertEquals("700000007", app.login("700000007").accountId)
        assertTrue(SessionStore.isLoggedIn(app.context))
        // Login and registration are both off the back stack
        app.compose.runOnUiThread { app.compose.activity.onBackPressedDispatcher.onBackPressed() }
        app.compose.waitForIdle()
        assertTrue(app.compose.activity.isFinishing)
    }
}
