/*
 * Send-button callback: blank or whitespace-only input is dropped, otherwise the network send runs
 * as a coroutine in the caller's scope.
 */
package com.brarono.app.ui.screens

import androidx.compose.runtime.MutableState
import com.brarono.app.models.ChatMessage
import com.brarono.app.models.Tournament
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SendChatAction(
    private val contextRef: android.content.Context,
    private val t: Tournament,
    private val chatText: MutableState<String>,
    private val chatMessages: MutableState<List<ChatMessage>>,
    private val scope: CoroutineScope
) : () -> Unit {
    override fun invoke() {
        // The text is checked here before launching, and the request reads it again when it
        // actually runs.
        if (chatText.value.isBlank()) return
        scope.launch { sendChatRequest(contextRef, t, chatText, chatMessages) }
    }
}
