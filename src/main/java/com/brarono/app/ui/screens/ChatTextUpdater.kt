/*
 * Stores each chat text it receives into the shared Compose state holder.
 */
package com.brarono.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ChatTextUpdater(
    private val chatTextState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        chatTextState.value = value
    }
}
