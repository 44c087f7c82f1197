/*
 * Writes its fixed role key into the new role state when a list entry is clicked.
 */
package com.brarono.app.ui.screens

import androidx.compose.runtime.MutableState

class SelectRoleFromListAction(
    private val key: String,
    private val newRoleState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        newRoleState.value = key
    }
}
