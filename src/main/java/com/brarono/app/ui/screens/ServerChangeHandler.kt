package com.brarono.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ServerChangeHandler(
    private val newServer: MutableState<String>,
) : ((String) -> Unit) {
    /**
     * Stores the result of digitsOnly on the typed server text, cut to five characters.
     */
    override fun invoke(it: String) {
        newServer.value = it.digitsOnly().take(5)
    }
}
