/*
 * Opens the edit dialog by writing true into the shared showEditDialog state through
 * writeShowEditDialog.
 */
package com.brarono.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowEditDialogAction(private val showEditDialog: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        writeShowEditDialog(showEditDialog, true)
    }
}
