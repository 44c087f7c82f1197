/*
 * Click handler object that passes true for the delete dialog state to showDeleteDialog, the
 * counterpart of HideDeleteDialog.
 */
package com.brarono.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowDeleteDialog(
    private val showDeleteDialogState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDeleteDialog(showDeleteDialogState, true)
    }
}
