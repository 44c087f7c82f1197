/*
 * Tests the reminder worker started by ReminderScheduler against the backend in AppRule. runWorker
 * starts the work and polls WorkManager until it has finished or has been retried. Each test then
 * checks the outcome: the work state, the posted notifications, and the "reminded_<id>" flags in
 * "tourney_prefs". One test covers a tournament start window, one covers running without a
 * session, and one covers a broken server address.
 */
package com.brarono.app.notify

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import com.brarono.app.AppRule
import com.brarono.app.models.JoinRequest
import com.brarono.app.models.UpdateStatusRequest
import com.brarono.app.network.ApiConfig
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReminderTest {
    @get:Rule val app = AppRule(launch = false)

    private val notifications get() = shadowOf(app.context.getSystemService(NotificationManager::class.java)!!).allNotifications
    private val prefs get() = app.context.getSharedPreferences("tourney_prefs", Context.MODE_PRIVATE)

    /** Runs the worker once through the app's WorkManager; answers its WorkInfo once it has run. */
    private fun runWorker(): WorkInfo {
        ReminderScheduler.runNow(app.context)
        // ENQUEUED is included so that work that ran and asked to be retried is also found.
        val query = WorkQuery.fromStates(WorkInfo.State.SUCCEEDED, WorkInfo.State.FAILED, WorkInfo.State.ENQUEUED)
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            // Runs the tasks pending on the main looper before each check, so that work dispatched
            // there can proceed.
            shadowOf(Looper.getMainLooper()).idle()
            WorkManager.getInstance(app.context).getWorkInfos(query).get()
                .firstOrNull { it.state != WorkInfo.State.ENQUEUED || it.runAttemptCount > 0 }?.let { return it }
            check(System.currentTimeMillis() < end) { "the worker did not run" }
            Thread.sleep(20)
        }
    }

    @Test fun remindsOnlyOfARegisteredTournamentStartingWithinHalfAnHour() {
        shadowOf(app.context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The channels are created first so that the posted notification carries the reminders
        // channel id checked below.
        NotificationHelper.createChannels(app.context)
        // This start time is 20 minutes from now, inside the half-hour window.
        val soon = System.currentTimeMillis() + 20 * 60_000L
        val player = app.register("700100300")
        val admin = app.admin()
        // "Later cup" starts 80 minutes ahead, outside the window. "Done cup" and "Off cup" start
        // at the same time as "Soon cup" and differ from it only by the status set below.
        val ids = listOf("Soon cup" to soon, "Later cup" to soon + 3_600_000L, "Done cup" to soon, "Off cup" to soon)
            .map { (title, start) -> app.createTournament(title, start) }
        // The player joins all four before any status changes, because the backend's join refuses
        // tournaments that are not "open" or "soon".
        ids.forEach { app.call("POST", "api/tournaments/join", JoinRequest(it, player.id), player.token) }
        app.call("PUT", "api/admin/tournaments/status", UpdateStatusRequest(admin.id, ids[2], "finished"), admin.token)
        app.call("PUT", "api/admin/tournaments/status", UpdateStatusRequest(admin.id, ids[3], "canceled"), admin.token)
        app.signIn(player)

        assertEquals(WorkInfo.State.SUCCEEDED, runWorker().state)

        val posted = notifications.single()
        assertEquals(NotificationHelper.CHANNEL_REMINDERS, posted.channelId)
        assertEquals("Турнир скоро", shadowOf(posted).contentTitle)
        assertTrue(shadowOf(posted).contentText.toString().contains(
            "«Soon cup» начнётся в " + SimpleDateFormat("dd.MM HH:mm", Locale.getDefault()).format(Date(soon))))
        // Only the reminded tournament gets its "reminded_<id>" flag. The three skipped
        // tournaments must stay unflagged.
        assertTrue(prefs.contains("reminded_${ids[0]}"))
        ids.drop(1).forEach { assertFalse(prefs.contains("reminded_$it")) }
    }

    @Test fun withoutASessionNothingIsChecked() {
        assertEquals(WorkInfo.State.SUCCEEDED, runWorker().state)
        assertTrue(notifications.isEmpty())
    }

    @Test fun aServerErrorRetries() {
        app.signIn(app.register("700100301"))
        // Every request path now begins with "missing/", which matches no backend route, so each
        // call is answered with 404.
        ApiConfig.set(app.context, app.backend.baseUrl + "missing/")
        val info = runWorker()
        // After one attempt the work is back in ENQUEUED, meaning the worker asked for a retry
        // instead of failing.
        assertEquals(WorkInfo.State.ENQUEUED to 1, info.state to info.runAttemptCount)
    }
}
