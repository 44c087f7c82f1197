/*
 * Tests the admin tournament screens: the menu rows, cleanup, creating with validation and a
 * picked start, and a tournament's manage screen with its status, bracket, result, payment and
 * delete actions. Test data is made by raw HTTP calls sent straight to the backend's base URL, not
 * through the app, using the admin token saved in setup. The same calls read the outcome back. UI
 * steps use compose lookups, and until idles the main looper on each poll so the app's posted HTTP
 * results are applied while a test waits. Tests whose names start with theStandInRefuses sign in a
 * demoted admin instead.
 */
package com.brarono.app.admin

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.activity.OnBackPressedDispatcher
import androidx.navigation.NavController
import com.brarono.app.models.SetRoleRequest
import java.lang.reflect.Modifier
import java.util.Collections
import java.util.IdentityHashMap
import org.junit.rules.TestName
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescriptionExactly
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.brarono.app.AppRule
import com.brarono.app.network.RetrofitClient
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.AbstractExecutorService
import java.util.concurrent.TimeUnit
import okhttp3.Dispatcher
import okhttp3.OkHttpClient

@RunWith(RobolectricTestRunner::class)
class AdminTournamentsTest {
    /**
     * Token first, id second; http sends the first as its default bearer token, and tournament
     * puts the second into admin_id.
     */
    private lateinit var admin: Pair<String, String>
    @get:Rule(order = 0) val name = TestName()
    @get:Rule(order = 1) val app = AppRule {
        val a = admin()
        admin = a.token to a.id
        // The TestName rule is ordered outside this one, so the method name can pick the session
        // here.
        signIn(if (name.methodName.startsWith("theStandInRefuses")) demotedAdmin() else a)
        cacheRegion()
    }
    private lateinit var nav: NavController
    private val compose get() = app.compose

    /**
     * Bodies of responses with status 400 or more are read from the error stream, so refusals
     * parse as JSON too; a body that is not a JSON object throws. Passing token = null sends no
     * Authorization header.
     */
    private fun http(method: String, path: String, body: String? = null, token: String? = admin.first): JsonObject {
        val c = URL(app.backend.baseUrl + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) {
            c.doOutput = true
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        val s = (if (c.responseCode < 400) c.inputStream else c.errorStream).bufferedReader().readText()
        return JsonParser.parseString(s).asJsonObject
    }

    private fun player(account: String): Pair<String, String> {
        val r = http("POST", "api/auth/register", """{"account_id":"$account","password":"pw","password_confirm":"pw","nickname":"","game_server_id":"1"}""", null)
        // Returns the new player's token and id, in that order.
        return r.get("token").asString to r.getAsJsonObject("user").get("id").asString
    }

    /**
     * Starts one day ahead by default (86_400_000 ms); only a paid tournament gets the "500" entry
     * fee, and a free one gets an empty fee.
     */
    private fun tournament(title: String, start: Long = System.currentTimeMillis() + 86_400_000L, paid: Boolean = false): String =
        http("POST", "api/admin/tournaments", """{"admin_id":"${admin.second}","title":"$title","game_mode":"Classic","description":"","rules":"",
            "start_time":$start,"slots_total":8,"is_paid":$paid,"rewards":"","entry_fee":"${if (paid) "500" else ""}"}""").get("tournament_id").asString

    private fun tournaments() = http("GET", "api/tournaments?type=all").getAsJsonArray("tournaments").map { it.asJsonObject }

    /**
     * Registers each account and joins it with its own token, returning the (token, id) pairs in
     * the order given.
     */
    private fun join(id: String, vararg accounts: String) = accounts.map { a ->
        player(a).also { http("POST", "api/tournaments/join", """{"tournament_id":"$id","user_id":""}""", it.first) }
    }

    /** Waits for home, then opens the admin menu by Settings' admin row. */
    private fun openAdmin() {
        app.openAdmin()
        // Taken once the admin menu is reached; the route checks in the tests read it.
        nav = app.navController()
        waitText("Админ-панель")
    }

    private fun text(t: String) = compose.onNodeWithText(t)
    /**
     * Requires a click action, so a same-text label that is not a button is skipped; the first
     * match is used, and it is not scrolled to.
     */
    private fun button(t: String) = compose.onAllNodes(hasText(t) and hasClickAction())[0]
    /**
     * Finds the editable node whose text includes the label and scrolls to it before input.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label)).performScrollTo()
    private fun waitText(t: String) = compose.waitUntil(10_000) { compose.onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty() }
    /** Waits for [done], running what the app posted to the main looper (its HTTP calls) meanwhile. */
    private fun until(done: () -> Boolean) = compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); done() }
    private fun toast(t: String) = until { ShadowToast.getTextOfLatestToast() == t }

    /** Opens a tournament's manage screen through the list and scrolls its page to [t]. */
    private fun manage(title: String) {
        openAdmin()
        text("Управление турнирами").performClick()
        waitText(title)
        text(title).performClick()
        // "Статус: open" is the sign that the manage page of a freshly created tournament has
        // loaded.
        waitText("Статус: open")
    }

    private fun scrollTo(t: String): SemanticsNodeInteraction {
        // The scrollable list appears only after the page loads, so its presence is awaited before
        // scrolling; onNode then fails if more than one scrollable node exists.
        compose.waitUntil(10_000) { compose.onAllNodes(hasScrollAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(t))
        return compose.onAllNodesWithText(t)[0]
    }

    @Test fun menuRowsAndCleanupDialog() {
        // Starts three hours ago (3 × 3_600_000 ms) and is set to finished below, so cleanup
        // deletes it while the future one stays.
        val old = tournament("Старый", start = System.currentTimeMillis() - 3 * 3_600_000L)
        http("PUT", "api/admin/tournaments/status", """{"admin_id":"","tournament_id":"$old","status":"finished"}""")
        tournament("Новый")
        openAdmin()
        for ((row, route) in listOf("Пользователи" to "admin/users", "Оплаты" to "admin/payments", "Рассылка уведомлений" to "admin/notify")) {
            text(row).performScrollTo().performClick()
            until { nav.currentDestination?.route == route }
            // Popping the back stack must run on the UI thread; the loop then waits for the menu
            // again before the next row.
            compose.runOnUiThread { nav.popBackStack() }
            waitText("Админ-панель")
        }
        text("Очистить старые турниры").performScrollTo().performClick()
        text("Очистить старые турниры?").assertExists()
        // Cancel must delete nothing: both tournaments still exist.
        text("Отмена").performClick()
        assertEquals(2, tournaments().size)
        text("Очистить старые турниры").performScrollTo().performClick()
        text("Очистить").performClick()
        // Only the finished past tournament counts, so the toast reports 1 and "Новый" is left.
        toast("Удалено турниров: 1")
        assertEquals(listOf("Новый"), tournaments().map { it.get("title").asString })
    }

    @Test fun createdTournamentAppearsInTheList() {
        openAdmin()
        text("Создать турнир").performClick()
        field("Название турнира").performTextInput("Кубок")
        button("Создать турнир").performScrollTo().performClick()
        toast("Турнир создан!")
        text("Управление турнирами").performClick()
        waitText("Кубок")
        text("Статус: open").assertExists()
    }

    @Test fun createRefusesAnEmptyTitleAndABadSlotCount() {
        openAdmin()
        text("Создать турнир").performClick()
        button("Создать турнир").performScrollTo().performClick()
        // Read at once, without waiting: the empty title is expected to be refused within the tap,
        // before any request.
        assertEquals("Введите название", ShadowToast.getTextOfLatestToast())
        field("Название турнира").performTextInput("Кубок")
        // Zero, empty, and 99999999999 (above Int's maximum of 2147483647) are each refused with
        // the same toast, and nothing is created.
        for (slots in listOf("0", "", "99999999999")) {
            field("Количество слотов").performTextReplacement(slots)
            button("Создать турнир").performScrollTo().performClick()
            assertEquals("Укажите корректное количество слотов", ShadowToast.getTextOfLatestToast())
        }
        assertEquals(0, tournaments().size)
    }

    @Test fun thePickedDateAndTimeAreTheStoredStart() {
        // Five hours east of UTC, the picker's UTC midnight is 05:00 local
        val zone = TimeZone.getDefault()
        // The default zone is restored in finally, so later tests do not inherit GMT+5.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"))
        try {
            openAdmin()
            text("Создать турнир").performClick()
            field("Название турнира").performTextInput("Кубок")
            // The form's date button is expected to show the date one hour from now, which also
            // gives the month and year the picker opens on.
            val shown = Calendar.getInstance().apply { timeInMillis = System.currentTimeMillis() + 3_600_000L }
            button(SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(shown.time)).performScrollTo().performClick()
            // The picker's day cell is found by its US-locale description of month, day 28 and
            // year.
            compose.onNode(hasText(SimpleDateFormat("MMMM 28, yyyy", Locale.US).format(shown.time), substring = true)).performClick()
            text("OK").performClick()
            // The first clickable node with a colon in its text is taken as the time button.
            compose.onAllNodes(hasText(":", substring = true) and hasClickAction())[0].performScrollTo().performClick()
            // exactly: the selector above the dial also says its current value ("Select hour, 14 hours")
            compose.onNode(hasContentDescriptionExactly("14 hours")).performClick()
            compose.onNodeWithContentDescription("Select minutes", substring = true).performClick()
            compose.onNode(hasContentDescriptionExactly("30 minutes")).performClick()
            text("OK").performClick()
            button("Создать турнир").performScrollTo().performClick()
            toast("Турнир создан!")
            // Fields are read in the GMT+5 default still in force, so 14:30 on day 28 must come
            // back exactly as picked.
            val start = Calendar.getInstance().apply { timeInMillis = tournaments()[0].get("start_time").asLong }
            assertEquals(listOf(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), 28, 14, 30),
                listOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE).map(start::get))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test fun manageShowsTournamentTeamsParticipantsAndPayments() {
        val id = tournament("Кубок", paid = true)
        // Only p1's token is kept; p1 alone makes a manual payment, so one pending payment and two
        // participants are expected.
        val (p1, _) = join(id, "p1", "p2")
        http("POST", "api/payments", """{"tournament_id":"$id","amount":500,"currency":"KZT","method":"manual"}""", p1.first)
        manage("Кубок")
        text("Кубок").assertExists()
        text("Слоты: 2/8").assertExists()
        text("Тип: Платный").assertExists()
        scrollTo("Участники (2)")
        scrollTo("p2")
        scrollTo("Оплаты (1)")
        scrollTo("500 KZT • pending")
        // button does not scroll, so the generate button is scrolled into view first.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Сгенерировать сетку"))
        button("Сгенерировать сетку").performClick()
        // Two participants give one match, as the toast states.
        toast("Сетка создана: 2 участников, 1 матчей")
        scrollTo("Команды (2)")
    }

    @Test fun statusButtonsChangeTheStatus() {
        val id = tournament("Кубок")
        manage("Кубок")
        // Each status button's result shows on the page (soon, open, live, finished); canceled is
        // then checked over the API instead.
        button("Скоро").performClick()
        toast("Статус обновлён")
        waitText("Статус: soon")
        button("Набор").performClick()
        waitText("Статус: open")
        button("Старт").performClick()
        waitText("Статус: live")
        button("Завершить").performClick()
        waitText("Статус: finished")
        scrollTo("Отменить").performClick()
        until { tournaments()[0].get("status").asString == "canceled" }
        // Cancel keeps the same tournament: its id is unchanged.
        assertEquals(id, tournaments()[0].get("id").asString)
    }

    @Test fun bracketIsGeneratedAndOpened() {
        val id = tournament("Кубок")
        join(id, "p1")
        manage("Кубок")
        scrollTo("Сгенерировать сетку").performClick()
        // A single participant is refused; the second join below makes generation succeed.
        toast("Для сетки нужно минимум 2 участника")
        join(id, "p2")
        scrollTo("Сгенерировать сетку").performClick()
        toast("Сетка создана: 2 участников, 1 матчей")
        scrollTo("Матчей создано: 1")
        scrollTo("Открыть сетку").performClick()
        // Both the route pattern and its id argument must match the generated tournament.
        until { nav.currentBackStackEntry?.let { it.destination.route to it.arguments?.getString("id") } == ("bracket/{id}" to id) }
    }

    @Test fun aMatchResultMovesTheWinnerOn() {
        val id = tournament("Кубок")
        join(id, "p1", "p2", "p3", "p4")
        // The bracket is generated over the API before the page opens, so round 1 and the round 2
        // final already exist.
        http("POST", "api/admin/bracket/generate", """{"tournament_id":"$id"}""")
        manage("Кубок")
        scrollTo("Сохранить")
        // The first editable field on the page gets "2x"; the stored score checked below is 2 to
        // 0, with p1 picked as winner.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("2x")
        button("p1").performClick()
        button("Сохранить").performClick()
        toast("Результат сохранён")
        val matches = http("GET", "api/tournaments/$id/bracket").getAsJsonArray("matches").map { it.asJsonObject }
        val first = matches.first { it.get("round").asInt == 1 && it.get("position").asInt == 0 }
        assertEquals(listOf(2, 0, "finished"), listOf(first.get("score1").asInt, first.get("score2").asInt, first.get("status").asString))
        val final = matches.first { it.get("round").asInt == 2 }
        assertEquals(first.get("team1_id").asString, first.get("winner_team_id").asString)
        // The winner moves on as team1 of the final.
        assertEquals("p1", final.get("team1_name").asString)
        scrollTo("Победила «p1»")
    }

    @Test fun aPaymentIsConfirmed() {
        val id = tournament("Кубок", paid = true)
        val (p1) = join(id, "p1")
        http("POST", "api/payments", """{"tournament_id":"$id","amount":500,"currency":"KZT","method":"manual"}""", p1.first)
        manage("Кубок")
        scrollTo("Подтвердить").performClick()
        // The confirm tap is checked on the server before the page's row is expected to read paid.
        until { http("GET", "api/admin/payments?tournament_id=$id").getAsJsonArray("payments")[0].asJsonObject.get("status").asString == "paid" }
        scrollTo("500 KZT • paid")
    }

    @Test fun deleteAfterItsDialog() {
        tournament("Кубок")
        manage("Кубок")
        compose.onNodeWithContentDescription("Удалить турнир").performClick()
        text("Удалить турнир?").assertExists()
        // Cancelling the dialog first must leave the tournament in place for the second attempt.
        text("Отмена").performClick()
        compose.onNodeWithContentDescription("Удалить турнир").performClick()
        text("Удалить").performClick()
        toast("Турнир удалён")
        assertEquals(0, tournaments().size)
        // With the only tournament deleted, the list's empty text is expected.
        waitText("Турниров пока нет")
    }

    @Test fun theStandInRefusesAdminCallsOfADemotedAdmin() {
        val id = tournament("Старый", start = System.currentTimeMillis() - 3 * 3_600_000L)
        // Setup calls still use the real admin token kept in admin, so only the app's own calls
        // come from the demoted session.
        http("PUT", "api/admin/tournaments/status", """{"admin_id":"","tournament_id":"$id","status":"finished"}""")
        openAdmin()
        text("Очистить старые турниры").performScrollTo().performClick()
        text("Очистить").performClick()
        // Both the cleanup and the create are refused with an error toast, and afterwards the list
        // still holds only "Старый".
        toast("Ошибка")
        text("Создать турнир").performClick()
        field("Название турнира").performTextInput("Кубок")
        button("Создать турнир").performScrollTo().performClick()
        toast("Ошибка")
        assertEquals(listOf("Старый"), tournaments().map { it.get("title").asString })
    }
}

/** A player made admin, signed in, then made a player again: the app still holds its admin session. */
private fun AppRule.demotedAdmin(): AppRule.Session {
    val p = register("p0")
    val token = admin().token
    call("POST", "api/admin/users/role", SetRoleRequest(p.id, "admin"), token)
    return login("p0").also { call("POST", "api/admin/users/role", SetRoleRequest(p.id, "user"), token) }
}
