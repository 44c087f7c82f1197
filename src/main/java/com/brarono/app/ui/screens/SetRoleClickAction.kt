/*
 * Confirms the role dialog: launches setRoleCoroutine in the given scope with the user, the new
 * role state and what it needs to reload the list, then clears the role target state to close the
 * dialog.
 */
package com.brarono.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.brarono.app.models.UserData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Запускает смену роли и закрывает диалог
class SetRoleClickAction(
    private val scope: CoroutineScope,
    private val context: Context,
    private val user: UserData,
    private val newRoleState: MutableState<String>,
    private val isLoadingState: MutableState<Boolean>,
    private val adminId: String,
    private val usersState: MutableState<List<UserData>>,
    private val roleTargetState: MutableState<UserData?>
) : () -> Unit {
    override fun invoke() {
        scope.launch { setRoleCoroutine(context, user, newRoleState, scope, isLoadingState, adminId, usersState) }
        // Closes the dialog at once, without waiting for the request to finish.
        roleTargetState.value = null
    }
}
