/*
 * Drives the leaderboard screen against BackendStub. Before MainActivity starts, the before block
 * registers two players, creates a tournament, joins both (winner first) and signs the winner in.
 * playTheFinal then uses the admin HTTP API to build the bracket and score its first match 2:0.
 * After that, the tests read the ranked rows with win rate and points, or see the empty state turn
 * into rows after a refresh.
 */
package com.brarono.app

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.brarono.app.models.BracketRequest
import com.brarono.app.models.JoinRequest
import com.brarono.app.models.MatchResultRequest
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LeaderboardTest {
    private lateinit var winner: AppRule.Session
    private lateinit var loser: AppRule.Session
    private lateinit var cup: String

    @get:Rule val app = AppRule {
        winner = register("111111111")
        loser = register("222222222")
        cup = createTournament()
        // Winner joins before loser; the tests expect 111111111 to come out ahead after the 2:0
        // result.
        call("POST", "api/tournaments/join", JoinRequest(cup, winner.id), winner.token)
        call("POST", "api/tournaments/join", JoinRequest(cup, loser.id), loser.token)
        signIn(winner)
    }

    /** Admin HTTP API: bracket of the two players, then the final won 2:0 by the first seed. */
    private fun playTheFinal() {
        val admin = app.admin()
        app.call("POST", "api/admin/bracket/generate", BracketRequest(cup), admin.token)
        // With only two players, the first entry of the matches array is taken as the match to
        // score.
        val match = app.call("GET", "api/tournaments/$cup/bracket", token = admin.token)
            .getAsJsonArray("matches")[0].asJsonObject.get("id").asString
        app.call("PUT", "api/admin/matches/$match", MatchResultRequest(2, 0), admin.token)
    }

    @Test fun rowsFromFinishedMatches() {
        playTheFinal()
        app.openProfile()
        app.compose.onNodeWithText("Топ игроков").performScrollTo().performClick()
        app.waitForText("111111111")
        app.compose.onNodeWithText("#1").assertExists()
        // One match played and won gives 1 of 1, so 100%, and the single tournament counts as won
        // once.
        app.compose.onNodeWithText("Винрейт 100% · матчей 1 · турниров выиграно 1").assertExists()
        app.compose.onNodeWithText("3 очк.").assertExists()
        app.compose.onNodeWithText("#2").assertExists()
        app.compose.onNodeWithText("222222222").assertExists()
        app.compose.onNodeWithText("Винрейт 0% · матчей 1 · турниров выиграно 0").assertExists()
    }

    @Test fun emptyUntilAMatchIsPlayedThenRefresh() {
        val nav = app.navController()
        app.compose.waitUntil(10_000) { nav.currentDestination?.route == "home" }
        // NavController must be driven on the main thread, so the route is opened through
        // runOnUiThread instead of the profile menu.
        app.compose.runOnUiThread { nav.navigate("leaderboard") }
        app.waitForText("Пока нет сыгранных матчей")
        playTheFinal()
        // The final is played after the empty text showed; the refresh icon's click must reload
        // the list for the winner's id to appear.
        app.compose.onNodeWithContentDescription("Обновить").performClick()
        app.waitForText("111111111")
        // back leaves the leaderboard
        app.compose.onNodeWithContentDescription("Назад").performClick()
        app.compose.waitUntil(10_000) { nav.currentDestination?.route == "home" }
    }
}
