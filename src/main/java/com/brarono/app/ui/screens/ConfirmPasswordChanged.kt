/*
 * Text-change callback that stores each typed value in the shared confirm-password state, which
 * validation compares against.
 */
package com.brarono.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ConfirmPasswordChanged(
    private val confirmPassword: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
            confirmPassword.value = it
    }
}
