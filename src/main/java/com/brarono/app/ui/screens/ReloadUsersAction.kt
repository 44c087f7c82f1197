/*
 * Wraps loadUsers as a no-argument callback, so a click can reload the user list.
 */
package com.brarono.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.brarono.app.models.UserData
import kotlinx.coroutines.CoroutineScope

class ReloadUsersAction(
    private val scope: CoroutineScope,
    private val isLoadingState: MutableState<Boolean>,
    private val context: Context,
    private val adminId: String,
    private val usersState: MutableState<List<UserData>>
) : () -> Unit {
    override fun invoke() {
        // Passes on the same scope, loading flag, context, admin id and users state given at
        // construction.
        loadUsers(scope, isLoadingState, context, adminId, usersState)
    }
}
