/*
 * Text-change callback that stores each typed value in the shared new-password state, used by
 * validation.
 */
package com.brarono.app.ui.screens

import androidx.compose.runtime.MutableState

internal class NewPasswordChanged(
    private val newPassword: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
            newPassword.value = it
    }
}
