package com.brarono.app.home

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.brarono.app.AppRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

private const val MESSAGE = "Вышла новая версия приложения. Скачайте APK и установите поверх старой версии."
private const val LINK = "http://127.0.0.1:9/brarono-2.0.0.apk"

/** The ACTION_VIEW activities started so far (the app also asks for the notification permission). */
private fun AppRule.viewIntents(): List<Intent> = generateSequence { shadowOf(context as Application).nextStartedActivity }
    .filter { it.action == Intent.ACTION_VIEW }.toList()

/** The manifest's versionCode is 9; this server offers 10 with a download link. */
@RunWith(RobolectricTestRunner::class)
class UpdatePromptTest {
    @get:Rule val app = AppRule(latestVersionCode = 10, downloadUrl = LINK)

    @Test fun downloadOpensTheServersLink() {
        app.waitForText("Доступно обновление 2.0.0")
        app.compose.onNodeWithText(MESSAGE).assertExists()
        app.compose.onNodeWithText("Скачать").performClick()
        assertEquals(listOf(LINK), app.viewIntents().map { it.dataString })
        app.assertNoText("Доступно обновление 2.0.0")
    }

    @Test fun laterClosesWithoutOpeningAnything() {
        app.waitForText("Доступно обновление 2.0.0")
        app.compose.onNodeWithText("Позже").performClick()
        app.assertNoText("Доступно обновление 2.0.0")
        assertEquals(emptyList<Intent>(), app.viewIntents())
    }
}

/** Without a download link the prompt opens the server's own apk path. */
@RunWith(RobolectricTestRunner::class)
class UpdatePromptApkPathTest {
    @get:Rule val app = AppRule(latestVersionCode = 10)

    @Test fun downloadOpensTheServersApkPath() {
        app.waitForText("Доступно обновление 2.0.0")
        app.compose.onNodeWithText("Скачать").performClick()
        assertEquals(listOf(app.backend.baseUrl + "apk"), app.viewIntents().map { it.dataString })
    }
}

/** A server version equal to the manifest's shows nothing. */
@RunWith(RobolectricTestRunner::class)
class UpdatePromptSameVersionTest {
    @get:Rule val app = AppRule(latestVersionCode = 9) {
        signIn(register("700100303"))
        createTournament("Version Cup")
    }

    @Test fun sameVersionShowsNothing() {
        // The version is asked at start, before the home feed loads
        app.waitForText("Version Cup")
        app.assertNoText("Доступно обновление 2.0.0")
    }
}
