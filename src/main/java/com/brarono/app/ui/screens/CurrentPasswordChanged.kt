/*
 * Text-change callback that stores each typed value in the shared current-password state, which
 * validation checks for emptiness.
 */
package com.brarono.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CurrentPasswordChanged(
    private val currentPassword: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
            currentPassword.value = it
    }
}
