package com.brarono.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Callback that opens the shared info dialog by setting its visibility flag to true.
 */
internal class ShowInfoDialogFromAccountId(
    private val showInfoDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
            showInfoDialog.value = true
    }
}
