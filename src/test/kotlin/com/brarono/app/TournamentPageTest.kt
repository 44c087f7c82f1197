/*
 * Covers a tournament's page, its bracket and the profile's list of the user's own tournaments,
 * all against BackendStub. The rule's before block calls setUp with the current test's name. Each
 * test therefore gets only its own tournaments, players, joins and match results, all made over
 * HTTP before MainActivity starts. alice is registered in every case and signed in last. The tests
 * then drive the UI through TournamentTesting's helpers and check slots, buttons, toasts, chat and
 * bracket text.
 */
package com.brarono.app

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.brarono.app.TournamentTesting.click
import com.brarono.app.TournamentTesting.openTournament
import com.brarono.app.TournamentTesting.show
import com.brarono.app.TournamentTesting.text
import com.brarono.app.TournamentTesting.toast
import com.brarono.app.TournamentTesting.until
import com.brarono.app.models.BracketRequest
import com.brarono.app.models.CreateTournamentRequest
import com.brarono.app.models.JoinRequest
import com.brarono.app.models.MatchResultRequest
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestName
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Tournament page, bracket and my tournaments, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class TournamentPageTest {
    @get:Rule(order = 0) val name = TestName()
    /**
     * As in ProfileTest, TestName at order 0 fills name.methodName before setUp reads it.
     */
    @get:Rule(order = 1) val app = AppRule { setUp(this, name.methodName) }

    /** Each test's state, made through the stand-in's API before the app starts; alice is signed in. */
    private fun setUp(app: AppRule, test: String) = with(app) {
        val a = admin()
        // A non-empty fee marks the tournament paid, so fee "500" gives a paid Cup and the default
        // "" a free one; each starts one day (86,400,000 ms) ahead.
        fun tournament(title: String, slots: Int = 8, fee: String = "", rewards: String = "Prize") =
            call("POST", "api/admin/tournaments", CreateTournamentRequest(a.id, title, "5v5", "Desc", "Rules",
                System.currentTimeMillis() + 86_400_000L, slots, fee.isNotEmpty(), rewards, entry_fee = fee), a.token)
                .get("tournament_id").asString
        // alice joins only where a case passes me to join, so the slot counts on her pages start
        // from the other players.
        val me = register("alice")
        fun join(tid: String, vararg who: AppRule.Session) =
            who.forEach { call("POST", "api/tournaments/join", JoinRequest(tid, it.id), it.token) }
        // Each of the five tests has a branch; an unlisted name would leave only alice registered,
        // with no tournament.
        when (test) {
            "pageShowsTournamentJoinChatAndLeave" -> {
                val bob = register("bob")
                // bob's rank goes as a plain map; the page test later expects the tier "Эпик"
                // among the players.
                call("PUT", "api/users/profile", mapOf("rank" to "Эпик III"), bob.token)
                join(tournament("Cup"), bob)
            }
            "joiningAFullTournamentShowsTheServerError" -> join(tournament("Cup", slots = 1), register("bob"))
            "payButtonShowsForAPaidTournamentOnceRegistered" -> tournament("Cup", fee = "500")
            "bracketShowsRoundsMatchesNamesAndScores" -> {
                val tid = tournament("Cup")
                // Four players give two semi-finals and a final; the join order sets the seeds.
                join(tid, me, register("bob"), register("carl"), register("dan"))
                call("POST", "api/admin/bracket/generate", BracketRequest(tid), a.token)
                // seeds follow the join order: alice (1) meets dan (4) in the first semi-final
                val semi = call("GET", "api/tournaments/$tid/bracket").getAsJsonArray("matches")
                    .map { it.asJsonObject }.first { it["round"].asInt == 1 && it["position"].asInt == 0 }
                call("PUT", "api/admin/matches/${semi["id"].asString}", MatchResultRequest(3, 1), a.token)
            }
            "myTournamentsListsRegistrationsAndOpensOne" -> {
                join(tournament("Cup A"), me)
                join(tournament("Cup B", rewards = "10000"), me)
                // Cup C is created but not joined, so it must stay out of My tournaments.
                tournament("Cup C")
            }
        }
        signIn(me)
    }

    @Test fun pageShowsTournamentJoinChatAndLeave() {
        app.openTournament()
        // Only bob has joined, so the count reads 1 of 8 before alice's join and 2 of 8 after.
        app.text("Слоты: 1/8")
        app.show("Записаться")
        app.assertNoText("Турнирная сетка")
        app.assertNoText("Оплатить")
        app.show("bob")
        app.text("Эпик")

        app.show("Записаться")
        app.click("Записаться")
        app.toast("Вы записались на турнир! Добавьте админа в друзья в игре — он создаст лобби.")
        app.show("Слоты: 2/8")
        app.show("Отменить запись")

        // a blank message never reaches the server
        app.show("Отправить")
        // Three spaces are typed as the blank message; afterwards the chat must still show its
        // empty text.
        app.compose.onNode(hasSetTextAction()).performTextInput("   ")
        app.click("Отправить")
        app.show("Сообщений пока нет")
        app.show("Отправить")
        app.compose.onNode(hasSetTextAction()).performTextInput("Привет")
        app.click("Отправить")
        app.show("alice: Привет")

        app.show("Отменить запись")
        app.click("Отменить запись")
        app.toast("Запись отменена")
        app.show("Слоты: 1/8")
        app.show("Записаться")
    }

    @Test fun joiningAFullTournamentShowsTheServerError() {
        app.openTournament()
        app.show("Записаться")
        // disabled while the request runs, enabled again after the server's refusal
        with(TournamentTesting) { app.holdHttp() }
        app.click("Записаться")
        app.compose.onNodeWithText("Записаться").assertIsNotEnabled()
        TournamentTesting.release()
        app.toast("Все места заняты")
        // runCatching turns a failed assertIsEnabled into false instead of a thrown error, so the
        // check can be repeated until it passes.
        app.until { runCatching { app.compose.onNodeWithText("Записаться").assertIsEnabled() }.isSuccess }
        // The slots stay at 1/1, so the refused join added no one.
        app.show("Слоты: 1/1")
    }

    @Test fun payButtonShowsForAPaidTournamentOnceRegistered() {
        app.openTournament()
        app.text("Взнос: 500 KZT")
        app.show("Записаться")
        // The fee is set, yet the pay button is absent until alice registers.
        app.assertNoText("Оплатить")
        app.click("Записаться")
        app.show("Оплатить")
        app.click("Оплатить")
        app.text("Оплата участия")
    }

    @Test fun bracketShowsRoundsMatchesNamesAndScores() {
        app.openTournament()
        // the public result of the played semi-final
        app.show("Playeralice 3 : 1 Playerdan")
        app.show("Турнирная сетка")
        app.click("Турнирная сетка")
        app.text("1/2 финала")
        app.text("Финал")
        // "3" and "1" are the semi-final's scores, shown in the bracket next to the names.
        listOf("Playerbob", "Playercarl", "Playerdan", "3", "1").forEach { app.text(it) }
        // alice won the semi-final: she stands in it and in the final
        app.until { app.compose.onAllNodesWithText("Playeralice").fetchSemanticsNodes().size >= 2 }
    }

    @Test fun myTournamentsListsRegistrationsAndOpensOne() {
        // This test does not open a tournament first; it starts from home's profile tab.
        app.text("Профиль")
        app.click("Профиль")
        app.text("Мои турниры")
        app.compose.onNodeWithText("Мои турниры").performScrollTo().performClick()
        app.text("Cup B")
        app.text("Cup A")
        app.text("10000 KZT")
        app.text("5v5")
        // Next to Cup B's "10000 KZT", the list must also show the no-prize-pool text for another
        // entry.
        app.text("Без призового фонда")
        app.assertNoText("Cup C")
        // Opening Cup B from the list leads to its page, where alice's join shows as 1 of 8 slots
        // with the cancel button.
        app.click("Cup B")
        app.text("Слоты: 1/8")
        app.show("Отменить запись")
    }
}
