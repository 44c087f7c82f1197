/*
 * Drives the login screen with Robolectric and the Compose test APIs against the backend stub that
 * AppRule starts. Before each test, the region verdict is cached and account 700000002 is
 * registered. Every test goes through logIn, which waits for the screen title, fills the fields
 * and taps the button; the test then checks toasts, the session in SessionStore and navigation.
 * The server-address test starts a second stub, registers an account on it over raw HTTP and saves
 * that stub's address through the screen's dialog before logging in.
 */
package com.brarono.app.auth

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.brarono.app.AppRule
import com.brarono.app.models.RegisterRequest
import com.brarono.app.network.ApiConfig
import com.brarono.app.network.SessionStore
import com.brarono.app.stubs.BackendStub
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The login screen, reached from the region gate without a session. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * The setup lambda runs before the activity shows; 700000002 is the only account the success
     * and wrong-password tests log in with.
     */
    @get:Rule val app = AppRule { cacheRegion(); register("700000002") }

    private fun logIn(account: String, password: String) {
        app.waitForText("Вход в аккаунт")
        app.compose.onNodeWithText("ID аккаунта").performTextInput(account)
        // An empty password leaves that field untouched, so the empty-fields test submits with one
        // field blank.
        if (password.isNotEmpty()) app.compose.onNodeWithText("Пароль").performTextInput(password)
        app.compose.onNodeWithText("Войти").performClick()
    }

    /**
     * Polls for up to ten seconds, comparing only the most recent Robolectric toast, so a newer
     * toast replaces the one being waited for.
     */
    private fun waitForToast(text: String) = app.compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == text }

    @Test fun successSavesSessionAndOpensHomeWithoutLoginBehind() {
        logIn("700000002", "secret1")
        waitForToast("Успешный вход")
        // Waiting for the title to vanish confirms navigation left login before the session is
        // read.
        app.waitUntilGone("Вход в аккаунт")
        assertTrue(SessionStore.isLoggedIn(app.context))
        // Back from home leaves the app instead of returning to login
        app.compose.runOnUiThread { app.compose.activity.onBackPressedDispatcher.onBackPressed() }
        app.compose.waitForIdle()
        // This passes only if back had nothing behind home to pop to, which shows login was
        // removed from the back stack.
        assertTrue(app.compose.activity.isFinishing)
    }

    @Test fun emptyFieldsToastAndSendNoRequest() {
        // With a request, the stand-in's "wrong password" answer would follow the toast
        logIn("700000002", "")
        assertEquals("Заполните все поля", ShadowToast.getTextOfLatestToast())
        app.compose.waitForIdle()
        // Read again once the UI is idle: had a request gone out, its error toast would now be the
        // latest and this check would fail.
        assertEquals("Заполните все поля", ShadowToast.getTextOfLatestToast())
        assertFalse(SessionStore.isLoggedIn(app.context))
    }

    @Test fun wrongPasswordShowsServerError() {
        logIn("700000002", "wrong-one")
        waitForToast("Неверный ID аккаунта или пароль")
        // The button still existing shows the screen stayed on login after the server's error.
        app.compose.onNodeWithText("Войти").assertExists()
        assertFalse(SessionStore.isLoggedIn(app.context))
    }

    @Test fun savedServerAddressServesTheNextRequest() {
        val other = BackendStub(udp = false).start()
        try {
            // This account exists only on the other server
            val c = java.net.URL(other.baseUrl + "api/auth/register").openConnection() as java.net.HttpURLConnection
            c.requestMethod = "POST"
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(Gson().toJson(RegisterRequest("Other", "700000004", "2403", "secret1", "secret1")).toByteArray()) }
            // Status 200 must come back before going on, or the later login would fail for an
            // unrelated reason.
            assertEquals(200, c.responseCode)
            app.waitForText("Вход в аккаунт")
            // The server row shows the current base URL; tapping it opens the dialog with the
            // "Сервер турниров" field.
            app.compose.onNodeWithText("Сервер: ${app.backend.baseUrl}").performClick()
            app.compose.onNodeWithText("Сервер турниров").performTextReplacement(other.baseUrl)
            app.compose.onNodeWithText("Сохранить").performClick()
            waitForToast("Сервер сохранён")
            app.waitForText("Сервер: ${other.baseUrl}")
            // Checks that the address is persisted in ApiConfig as well as shown in the label.
            assertEquals(other.baseUrl, ApiConfig.get(app.context))
            // This login can succeed only against the second server, which proves the saved
            // address served the request.
            logIn("700000004", "secret1")
            waitForToast("Успешный вход")
        } finally {
            // Runs even when an assertion fails, so the second stub never outlives the test.
            other.stop()
        }
    }
}
