package com.brarono.app.notify

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.brarono.app.models.RegistrationWithTournament
import com.brarono.app.network.RetrofitClient
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Checks the user's registrations and fires a local notification for any tournament that
 * starts within [WINDOW_MS] from now. The time of each reminder is recorded in SharedPreferences.
 */
class TournamentReminderWorker(appContext: Context, params: WorkerParameters) :
    CoroutineWorker(appContext, params) {

    /**
     * The whole body runs on the IO dispatcher because the profile request and SharedPreferences
     * reads block.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        try {
            val ctx = applicationContext
            val prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            val userId = prefs.getString("user_id", null)
            val token = prefs.getString("auth_token", null)
            // With no stored user or token there is nothing to check, so succeed instead of
            // retrying.
            if (userId.isNullOrEmpty() || token.isNullOrEmpty()) return@withContext Result.success()

            val api = RetrofitClient.api(ctx)
            val response = api.getUserProfile(userId)
            // A non-2xx response is treated as temporary, so WorkManager retries later.
            if (!response.isSuccessful) return@withContext Result.retry()

            val now = System.currentTimeMillis()
            val upcoming = response.body()?.tournaments
                ?.filter { isUpcoming(it, now) && !prefs.contains(KEY_REMINDED_PREFIX + it.tournament_id) }
                .orEmpty()

            val fmt = SimpleDateFormat("dd.MM HH:mm", Locale.getDefault())
            // Each tournament is reminded once: the reminded mark keeps it out of later runs. The
            // notification id comes from tournament_id.
            upcoming.forEach { r ->
                NotificationHelper.show(
                    ctx,
                    title = "Турнир скоро",
                    body = "«${r.title}» начнётся в ${fmt.format(Date(r.start_time))}",
                    channelId = NotificationHelper.CHANNEL_REMINDERS,
                    id = r.tournament_id.hashCode()
                )
                prefs.edit().putLong(KEY_REMINDED_PREFIX + r.tournament_id, now).apply()
            }
            Result.success()
        } catch (t: Throwable) {
            // Any failure, including a network exception, ends in a retry; only the message is
            // logged.
            Log.d("TournamentReminder", "Reminder failed: ${t.message}")
            Result.retry()
        }
    }

    private fun isUpcoming(reg: RegistrationWithTournament, now: Long): Boolean {
        // The window is inclusive: a start exactly 1_800_000 ms after now still counts as
        // upcoming.
        if (reg.start_time <= now) return false
        val delta = reg.start_time - now
        if (delta > WINDOW_MS) return false
        if (reg.tournament_status == "finished" || reg.tournament_status == "canceled") return false
        return true
    }

    companion object {
        private const val PREFS = "tourney_prefs"
        private const val KEY_REMINDED_PREFIX = "reminded_"
        // Notify when the tournament is within the next 30 minutes.
        private const val WINDOW_MS = 30L * 60_000L
    }
}
