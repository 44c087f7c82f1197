/*
 * Click handler object that passes false for the delete dialog state to showDeleteDialog.
 */
package com.brarono.app.ui.screens

import androidx.compose.runtime.MutableState

internal class HideDeleteDialog(
    private val showDeleteDialogState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDeleteDialog(showDeleteDialogState, false)
    }
}
