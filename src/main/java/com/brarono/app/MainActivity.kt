/*
 * Entry screen: on each creation it sets up notification channels, schedules reminders and
 * registers for push, then shows the Compose App UI.
 */
package com.brarono.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.brarono.app.notify.NotificationHelper
import com.brarono.app.notify.PushTokenRegistrar
import com.brarono.app.notify.ReminderScheduler

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android runs onCreate again when the activity is recreated, for example on rotation, so
        // these three calls repeat then.
        NotificationHelper.createChannels(this)
        ReminderScheduler.schedule(this)
        PushTokenRegistrar.register(this)
        setContent {
            App()
        }
    }
}
