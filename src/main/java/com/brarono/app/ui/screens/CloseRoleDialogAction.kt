/*
 * Closes the role dialog by setting the role target state to null.
 */
package com.brarono.app.ui.screens

import androidx.compose.runtime.MutableState
import com.brarono.app.models.UserData

class CloseRoleDialogAction(
    private val roleTargetState: MutableState<UserData?>
) : () -> Unit {
    override fun invoke() {
        roleTargetState.value = null
    }
}
