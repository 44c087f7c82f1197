/*
 * Posts the current chat text for a tournament, then on success clears the input and reloads the
 * full message list; failures are shown as short toasts.
 */
package com.brarono.app.ui.screens

import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.brarono.app.models.ChatMessage
import com.brarono.app.models.Tournament
import com.brarono.app.network.RetrofitClient

internal suspend fun sendChatRequest(
    contextRef: android.content.Context,
    t: Tournament,
    chatText: MutableState<String>,
    chatMessages: MutableState<List<ChatMessage>>
) {
    try {
        val api = RetrofitClient.api(contextRef)
        val response = api.postTournamentChat(t.id, mapOf("message" to chatText.value))
        if (!response.isSuccessful) {
            // An error status has no parsed body: the server's error text is read from the raw one.
            val err = runCatching { org.json.JSONObject(response.errorBody()!!.string()).optString("error") }
                .getOrNull()?.ifBlank { null } ?: "Не удалось отправить"
            Toast.makeText(contextRef, err, Toast.LENGTH_SHORT).show()
            return
        }
        // The input is cleared only after the server accepts the message, so a failed send keeps
        // the typed text.
        chatText.value = ""
        val messagesResp = RetrofitClient.api(contextRef).getTournamentChat(t.id)
        // A failed reload leaves the old list on screen, while a missing body empties it.
        if (messagesResp.isSuccessful) {
            val list = messagesResp.body()?.messages ?: emptyList()
            chatMessages.value = list
        }
    } catch (_: Exception) {
        Toast.makeText(contextRef, "Нет связи с сервером", Toast.LENGTH_SHORT).show()
    }
}
