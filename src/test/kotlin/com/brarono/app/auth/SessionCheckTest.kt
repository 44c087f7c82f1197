package com.brarono.app.auth

import com.brarono.app.AppRule
import com.brarono.app.network.ApiConfig
import com.brarono.app.network.SessionStore
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestName
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The session check at start (AppNav) with a session stored by an earlier login. */
@RunWith(RobolectricTestRunner::class)
class SessionCheckTest {
    @get:Rule(order = 0) val name = TestName()
    @get:Rule(order = 1) val app = AppRule {
        signIn(register("700000001"))
        if (name.methodName == "healthErrorStatusClearsSessionAndOpensLogin") {
            // The gate's own check would look for a local server when health fails: an earlier
            // start cached the verdict
            cacheRegion()
            ApiConfig.set(context, backend.baseUrl + "nope/")
        }
    }

    @Test fun storedSessionWithHealthyServerOpensHome() {
        app.waitForText("Регион подтверждён")
        app.waitUntilGone("Регион подтверждён")
        app.assertNoText("Вход в аккаунт")
        assertTrue(SessionStore.isLoggedIn(app.context))
    }

    @Test fun healthErrorStatusClearsSessionAndOpensLogin() {
        app.waitForText("Вход в аккаунт")
        assertFalse(SessionStore.isLoggedIn(app.context))
    }
}
