/*
 * Schedules TournamentReminderWorker through WorkManager. schedule registers one unique periodic
 * job that runs only with a network connection. runNow adds a single immediate run. If WorkManager
 * cannot be obtained, both methods do nothing.
 */
package com.brarono.app.notify

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

object ReminderScheduler {
    /**
     * Unique name with the KEEP policy: calling schedule again leaves the existing job and its
     * timing as they are.
     */
    private const val WORK_NAME = "tourney_tournament_reminders"

    fun schedule(context: Context) {
        // 15 minutes is WorkManager's minimum periodic interval.
        val req = PeriodicWorkRequest.Builder(TournamentReminderWorker::class.java, 15, TimeUnit.MINUTES)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .build()
        try {
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                req
            )
        } catch (_: Throwable) {
            // WorkManager unavailable; reminders are skipped.
        }
    }

    /**
     * No network constraint and no unique name, so each call queues another separate run.
     */
    fun runNow(context: Context) {
        try {
            WorkManager.getInstance(context).enqueue(
                OneTimeWorkRequest.Builder(TournamentReminderWorker::class.java).build()
            )
        } catch (_: Throwable) { }
    }
}
