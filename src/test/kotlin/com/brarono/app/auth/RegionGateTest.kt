/*
 * Tests the region gate on the start route. Depending on the test, the setup sets the Robolectric
 * SIM country, signs in an admin or caches an earlier verdict, and the test then watches which
 * texts appear and disappear. Tests missing from the setup's when keep the default setup.
 * waitUntilGone, defined after the class, is shared by the other auth tests in the package.
 */
package com.brarono.app.auth

import android.telephony.TelephonyManager
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.brarono.app.AppRule
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestName
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** The start route: the region gate, decided by the SIM country and the stand-in's policy. */
// A phone-sized screen: the blocked card does not fit the default 320x470 one
@Config(qualifiers = "w411dp-h891dp")
@RunWith(RobolectricTestRunner::class)
class RegionGateTest {
    /**
     * Order 0 makes TestName evaluate first, so methodName is already set when AppRule's setup
     * lambda reads it.
     */
    @get:Rule(order = 0) val name = TestName()
    @get:Rule(order = 1) val app = AppRule {
        // The branches match method names exactly, so renaming a test silently drops its setup.
        when (name.methodName) {
            "blockedCountryShowsCardAndCheckAgainRerunsTheCheck" -> sim("us")
            "signedInAdminPassesBlockedRegion" -> { sim("us"); signIn(admin()) }
            // An earlier start found the device outside the policy; the SIM now says KZ
            "cachedVerdictIsUsedOnNextStart" -> cacheRegion("US", false)
            "signedInAdminPassesCachedBlockedVerdict" -> { sim("us"); signIn(admin()); cacheRegion("US", false) }
        }
    }

    /**
     * Sets the SIM country on the shadow TelephonyManager; the check-again test also calls it
     * mid-test, before retrying.
     */
    private fun sim(code: String) {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        shadowOf(context.getSystemService(TelephonyManager::class.java)).setSimCountryIso(code)
    }

    @Test fun kzWithoutSessionIsConfirmedThenLogin() {
        app.waitForText("Регион подтверждён")
        app.waitForText("Вход в аккаунт")
        // The confirmation is transient: once login shows, it must be gone.
        app.assertNoText("Регион подтверждён")
    }

    @Test fun blockedCountryShowsCardAndCheckAgainRerunsTheCheck() {
        app.waitForText("Регион не поддерживается")
        app.waitForText("(US)", substring = true)
        // A plain user's blocked card must not carry the admin override line.
        app.assertNoText("Вы вошли как администратор — доступ разрешён.")
        sim("kz")
        app.compose.onNodeWithText("Проверить снова").performClick()
        app.waitForText("Регион подтверждён")
        app.waitForText("Вход в аккаунт")
    }

    @Test fun signedInAdminPassesBlockedRegion() {
        app.waitForText("Регион подтверждён")
        app.waitUntilGone("Регион подтверждён")
        app.assertNoText("Регион не поддерживается")
        app.assertNoText("Вход в аккаунт")
    }

    @Test fun signedInAdminPassesCachedBlockedVerdict() {
        app.waitForText("Регион подтверждён")
        // Same outcome as the admin test above, but the blocked verdict comes from the cache as
        // well as the SIM.
        app.waitUntilGone("Регион подтверждён")
        app.assertNoText("Регион не поддерживается")
        app.assertNoText("Вход в аккаунт")
    }

    @Test fun cachedVerdictIsUsedOnNextStart() {
        app.waitForText("Регион не поддерживается")
        // The card shows the cached US code instead of the KZ SIM, so the cached verdict is used
        // over a fresh check.
        app.waitForText("Ваш регион: US (US)")
    }
}

/**
 * Polls for up to ten seconds until no semantics node holds exactly this text; it is internal so
 * the package's other tests can use it.
 */
internal fun AppRule.waitUntilGone(text: String) = compose.waitUntil(10_000) {
    compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
}
