/*
 * Checks what a fresh start of MainActivity does under AppRule's defaults (country "kz", no users,
 * no session): the "Brarono" text is shown, both notification channels exist and the reminder work
 * is enqueued.
 */
package com.brarono.app

import android.app.NotificationManager
import androidx.compose.ui.test.onNodeWithText
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule val app = AppRule()

    @Test fun startsOnTheRegionGate() {
        app.compose.onNodeWithText("Brarono").assertExists()
    }

    @Test fun createsTheNotificationChannels() {
        val manager = app.context.getSystemService(NotificationManager::class.java)!!
        assertNotNull(manager.getNotificationChannel("tournaments"))
        assertNotNull(manager.getNotificationChannel("reminders"))
    }

    @Test fun schedulesTheReminderWork() {
        // Exactly one WorkInfo under this unique name means the start enqueued that work once.
        val work = WorkManager.getInstance(app.context).getWorkInfosForUniqueWork("tourney_tournament_reminders").get()
        assertEquals(1, work.size)
    }
}
