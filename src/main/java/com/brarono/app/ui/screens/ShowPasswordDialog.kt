package com.brarono.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Callback that opens the password dialog by setting its shared visibility flag to true.
 */
internal class ShowPasswordDialog(
    private val showPasswordDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
            showPasswordDialog.value = true
    }
}
