/*
 * Tests how TourneyMessagingService handles incoming push messages and new tokens, and what
 * PushTokenRegistrar does, under Robolectric. Each test reads what the code under test left
 * behind: notifications from the shadow NotificationManager, the stored "fcm_token" from the
 * "tourney_prefs" preferences, and registered devices from the backend in AppRule. Token delivery
 * to the backend runs off the test thread, so waitUntil polls for it.
 */
package com.brarono.app.notify

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.brarono.app.AppRule
import com.brarono.app.MainActivity
import com.brarono.app.network.SessionStore
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    @get:Rule val app = AppRule(launch = false)

    /**
     * The service is created on first use, so it exists only after AppRule has applied and after
     * any permission change made earlier in the test.
     */
    private val service by lazy { Robolectric.setupService(TourneyMessagingService::class.java) }
    /**
     * This is a getter, so each read fetches the shadow's current list and sees notifications
     * posted since the last read.
     */
    private val notifications get() = shadowOf(app.context.getSystemService(NotificationManager::class.java)!!).allNotifications
    /**
     * This is read again on every access, so each assertion sees the latest values written by the
     * service or by SessionStore.
     */
    private val prefs get() = app.context.getSharedPreferences("tourney_prefs", Context.MODE_PRIVATE)

    private fun message(vararg pairs: Pair<String, String>) =
        RemoteMessage(Bundle().apply { pairs.forEach { (k, v) -> putString(k, v) } })

    @Test fun incomingMessagePostsItsTitleAndBody() {
        shadowOf(app.context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // With "gcm.n.e" set to "1", RemoteMessage treats the bundle as carrying a notification
        // payload. The test expects its title and body to win over the "title" and "body" data
        // keys.
        service.onMessageReceived(message("gcm.n.e" to "1", "gcm.n.title" to "Final", "gcm.n.body" to "Starts now",
            "title" to "data title", "body" to "data body"))
        val posted = shadowOf(notifications.single())
        assertEquals("Final", posted.contentTitle)
        assertEquals("Starts now", posted.contentText)
        // Tapping the notification is expected to open MainActivity.
        val opens = shadowOf(notifications.single().contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opens.component!!.className)

        // A data-only message is expected to take its title from the "title" data key.
        service.onMessageReceived(message("title" to "data title", "body" to "data body"))
        assertEquals("data title", shadowOf(notifications.last()).contentTitle)
        // An empty message is expected to fall back to the title "Brarono" and an empty text.
        service.onMessageReceived(message())
        assertEquals("Brarono", shadowOf(notifications.last()).contentTitle)
        assertEquals("", shadowOf(notifications.last()).contentText)
    }

    @Test fun nothingIsPostedWithoutThePermission() {
        shadowOf(app.context as Application).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // With the permission denied, the service is expected to post nothing at all.
        service.onMessageReceived(message("title" to "Hi", "body" to "There"))
        assertTrue(notifications.isEmpty())
    }

    @Test fun newTokenIsStoredAndSentWithASession() {
        // The token is expected to be stored even when no session exists.
        service.onNewToken("token-without-session")
        assertEquals("token-without-session", prefs.getString("fcm_token", null))

        val player = app.register("700100200")
        app.signIn(player)
        service.onNewToken("token-1")
        assertEquals("token-1", prefs.getString("fcm_token", null))
        // Sending the token to the backend is not synchronous, so this waits until the backend
        // maps "token-1" to the player's id.
        waitUntil { app.backend.devices["token-1"] == player.id }

        // Clearing the session is also expected to drop the stored token.
        SessionStore.clear(app.context)
        assertNull(prefs.getString("fcm_token", null))
    }

    @Test fun withoutFirebaseConfigurationRegisterLeavesPushInert() {
        PushTokenRegistrar.register(app.context)
        assertNull(prefs.getString("fcm_token", null))
    }

    /**
     * Checks the condition every 50 ms and throws IllegalStateException "timed out" once 10 s have
     * passed without it holding.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(50)
        }
    }
}
