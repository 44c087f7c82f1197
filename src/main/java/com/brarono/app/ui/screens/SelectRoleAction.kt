/*
 * Writes its fixed role key into the new role state when clicked.
 */
package com.brarono.app.ui.screens

import androidx.compose.runtime.MutableState

class SelectRoleAction(
    private val key: String,
    private val newRoleState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        newRoleState.value = key
    }
}
