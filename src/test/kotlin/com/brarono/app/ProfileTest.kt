/*
 * Covers the profile screen and openProfile, the helper other test classes also use to reach it.
 * The before block registers a player, sets their rank through the profile API, creates Spring
 * Cup, joins it and awards the player a reward as admin. It then signs in the admin for tests
 * whose names start with "staff", and the player for all others. The tests check the shown data, a
 * rank change read back from BackendStub, and the admin entry for staff.
 */
package com.brarono.app

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.NavController
import com.brarono.app.models.AwardRewardRequest
import com.brarono.app.models.JoinRequest
import com.brarono.app.models.UpdateProfileRequest
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestName
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Waits for home after the region gate, then opens the profile by the profile tab's header. */
internal fun AppRule.openProfile(): NavController {
    waitForText("Профиль")
    compose.onNodeWithText("Профиль").performClick()
    // No nickname is fixed here: any node whose text contains " · ID " is taken as the header, so
    // this works for whichever session is signed in.
    compose.onNode(hasText(" · ID ", substring = true)).performClick()
    val nav = navController()
    // The route check confirms the click opened the profile; waitUntil fails the test after 10
    // seconds.
    compose.waitUntil(10_000) { nav.currentDestination?.route == "profile" }
    return nav
}

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private lateinit var player: AppRule.Session
    private lateinit var admin: AppRule.Session

    /**
     * TestName runs at order 0, so its methodName is already set when AppRule's before block reads
     * it at order 1.
     */
    @get:Rule(order = 0) val name = TestName()
    @get:Rule(order = 1) val app = AppRule {
        player = register("123456789")
        admin = admin()
        call("PUT", "api/users/profile", UpdateProfileRequest(player.id, rank = "Эпик III"), player.token)
        val cup = createTournament(title = "Spring Cup")
        call("POST", "api/tournaments/join", JoinRequest(cup, player.id), player.token)
        call("POST", "api/admin/rewards", AwardRewardRequest(admin.id, player.id, cup, "MVP недели", "Лучший игрок"), admin.token)
        // staffSeeTheAdminEntry is the only test here whose name starts with "staff".
        signIn(if (name.methodName.startsWith("staff")) admin else player)
    }

    @Test fun showsUserWithRankStatsRewardsAndRegistrations() {
        app.openProfile()
        app.waitForText("Player123456789")
        // The stored rank "Эпик III" must appear as an exact node reading "Эпик".
        app.compose.onNodeWithText("Эпик").assertExists()
        app.compose.onNodeWithText("ID 123456789 · сервер 2403").assertExists()
        app.compose.onNodeWithText("Матчей сыграно").assertExists()
        app.compose.onNodeWithText("MVP недели").performScrollTo()
        app.compose.onNodeWithText("Spring Cup").performScrollTo()
        // The joined Spring Cup must be listed as registered and open.
        app.compose.onNodeWithText("registered · open").assertExists()
        // not staff: no admin entry
        app.assertNoText("Админ-панель")
    }

    @Test fun savingARankSendsUpdateProfileAndShowsIt() {
        app.openProfile()
        app.waitForText("Эпик")
        app.compose.onNodeWithContentDescription("Редактировать").performClick()
        // Clicking the current rank, then waiting for "Легенда II", makes sure the choices are on
        // screen before one is picked.
        app.compose.onNodeWithText("Эпик III").performClick()
        app.waitForText("Легенда II")
        app.compose.onNodeWithText("Легенда II").performScrollTo().performClick()
        app.compose.onNodeWithText("Сохранить").performClick()
        app.waitForText("Легенда")
        // No node may read exactly "Эпик" any more, so the old rank is gone from the screen.
        app.assertNoText("Эпик")
        // Reading the user back through call checks what reached the server, not only what the
        // screen shows.
        val saved = app.call("GET", "api/users/${player.id}", token = player.token)
        assertEquals("Легенда II", saved.getAsJsonObject("user").get("rank").asString)
    }

    @Test fun staffSeeTheAdminEntry() {
        val nav = app.openProfile()
        app.waitForText("Админ-панель")
        app.compose.onNodeWithText("Админ-панель").performScrollTo().performClick()
        app.compose.waitUntil(10_000) { nav.currentDestination?.route == "admin" }
    }
}
