package com.brarono.app.notify

import android.content.Context
import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import com.brarono.app.models.DeviceRegisterRequest
import com.brarono.app.network.RetrofitClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Registers this device's FCM token with the backend.
 *
 * A missing token or a missing Firebase config simply skips registration
 * without crashing the app.
 */
object PushTokenRegistrar {

    private const val TAG = "PushToken"
    private const val PREFS = "tourney_prefs"
    private const val KEY_TOKEN = "fcm_token"

    fun register(context: Context) {
        // The callback and coroutine can outlive the caller, so only the application context is
        // kept.
        val app = context.applicationContext
        try {
            // The try covers only getInstance() and adding the listener. The listener runs later
            // on the main thread, outside it.
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                // A failed task throws on result, so it is read only on success.
                val token = if (task.isSuccessful) task.result else null
                if (task.isSuccessful && !token.isNullOrBlank()) {
                    // The token is stored even when the backend call is skipped below. It sits
                    // under fcm_token, so SessionStore.clear() removes it.
                    app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                        .putString(KEY_TOKEN, token).apply()
                    sendToBackend(app, token)
                } else {
                    Log.d(TAG, "FCM token unavailable: ${task.exception?.message}")
                }
            }
        } catch (t: Throwable) {
            // Firebase is not configured — push is inert, never a crash.
            Log.d(TAG, "Firebase Messaging is not configured: ${t.message}")
        }
    }

    /** Stores a new token and sends it to the backend. */
    fun registerToken(context: Context, token: String) {
        if (token.isBlank()) return
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_TOKEN, token).apply()
        sendToBackend(context.applicationContext, token)
    }

    private fun sendToBackend(context: Context, token: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val authToken = context
                    .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .getString("auth_token", null)
                // With no session the device is not registered, and the token stays only in local
                // storage.
                if (!authToken.isNullOrEmpty()) {
                    RetrofitClient.api(context)
                        .registerDevice(DeviceRegisterRequest(token, "android"))
                }
            } catch (t: Throwable) {
                // Any failure, network errors included, is logged and dropped without retry.
                Log.d(TAG, "Device registration failed: ${t.message}")
            }
        }
    }
}
