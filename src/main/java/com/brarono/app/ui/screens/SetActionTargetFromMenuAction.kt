/*
 * Puts the captured user into the action target state from a menu item, replacing any earlier
 * target.
 */
package com.brarono.app.ui.screens

import androidx.compose.runtime.MutableState
import com.brarono.app.models.UserData

class SetActionTargetFromMenuAction(
    private val user: UserData,
    private val actionTargetState: MutableState<UserData?>
) : () -> Unit {
    override fun invoke() {
        actionTargetState.value = user
    }
}
