/*
 * Handles Firebase Cloud Messaging callbacks, passing each refreshed token to PushTokenRegistrar
 * and showing each incoming message as a local notification.
 */
package com.brarono.app.notify

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class TourneyMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d("TourneyPush", "FCM token refreshed")
        PushTokenRegistrar.registerToken(applicationContext, token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        // Notification fields win over data fields; with neither, the title falls back to
        // "Brarono".
        val title = message.notification?.title ?: message.data["title"] ?: "Brarono"
        val body = message.notification?.body ?: message.data["body"] ?: ""
        NotificationHelper.show(applicationContext, title, body)
    }
}
