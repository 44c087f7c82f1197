/*
 * Posts app notifications that open MainActivity when tapped. createChannels registers a
 * high-importance tournaments channel and a default-importance reminders channel. show posts on a
 * chosen channel under a given id, and it must run after createChannels on Android 8+, where a
 * notification on an unregistered channel is not displayed. Permission is checked before posting,
 * and a SecurityException is also caught, so a missing permission never crashes the caller.
 */
package com.brarono.app.notify

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.compose.ui.graphics.toArgb
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.brarono.app.MainActivity
import com.brarono.app.R
import com.brarono.app.ui.theme.accentBlue

object NotificationHelper {
    const val CHANNEL_ID          = "tournaments"
    const val CHANNEL_REMINDERS   = "reminders"

    fun createChannels(context: Context) {
        // Channels exist only from Android 8 (API 26); older versions need no setup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        // With no NotificationManager, no channels are registered and the method ends quietly.
        val nm = context.getSystemService(NotificationManager::class.java) ?: return
        // Creating a channel that already exists is allowed, but the existing channel keeps the
        // importance it already has.
        nm.createNotificationChannel(
            NotificationChannel(
                CHANNEL_ID, "Турниры",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Уведомления о старте и результатах турниров"
                enableLights(true); enableVibration(true)
            }
        )
        nm.createNotificationChannel(
            NotificationChannel(
                CHANNEL_REMINDERS, "Напоминания",
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = "Напоминания о ближайших турнирах"
            }
        )
    }

    /** On Android 13+ the POST_NOTIFICATIONS runtime permission must be held. */
    fun canNotify(context: Context): Boolean {
        // Below Android 13 there is no runtime notification permission, so posting is always
        // allowed here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
        return context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
            android.content.pm.PackageManager.PERMISSION_GRANTED
    }

    fun show(
        context: Context,
        title: String,
        body: String,
        channelId: String = CHANNEL_ID,
        id: Int = 0
    ) {
        if (!canNotify(context)) return
        val intent = Intent(context, MainActivity::class.java).apply {
            // NEW_TASK is needed because the context may not be an Activity; CLEAR_TOP reuses an
            // existing MainActivity instead of stacking another.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // The id is also the request code. With the default id 0, repeated calls replace the
        // earlier notification and share one PendingIntent, which FLAG_UPDATE_CURRENT refreshes.
        val pi = PendingIntent.getActivity(
            context, id, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setColor(accentBlue.toArgb())
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(pi)
            .build()
        // Catches the case where the permission is revoked between canNotify and this call.
        try {
            NotificationManagerCompat.from(context).notify(id, notification)
        } catch (_: SecurityException) {
            // Posting is not permitted; the notification is dropped.
        }
    }
}
