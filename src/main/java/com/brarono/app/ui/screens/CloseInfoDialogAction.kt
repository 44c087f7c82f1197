/*
 * Callback that hides the info dialog by setting showInfoDialog to false.
 */
package com.brarono.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CloseInfoDialogAction(
    private val showInfoDialog: MutableState<Boolean>,
) : (() -> Unit) {
    override fun invoke() {
        showInfoDialog.value = false
    }
}
