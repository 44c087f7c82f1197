/*
 * Puts the captured user into the action target state when invoked, replacing any earlier target.
 */
package com.brarono.app.ui.screens

import androidx.compose.runtime.MutableState
import com.brarono.app.models.UserData

class SetActionTargetAction(
    private val user: UserData,
    private val actionTargetState: MutableState<UserData?>
) : () -> Unit {
    override fun invoke() {
        actionTargetState.value = user
    }
}
