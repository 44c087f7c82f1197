/*
 * Callback that hides the password dialog by clearing its shared visibility flag.
 */
package com.brarono.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ClosePasswordDialog(
    private val showPasswordDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
            showPasswordDialog.value = false
    }
}
