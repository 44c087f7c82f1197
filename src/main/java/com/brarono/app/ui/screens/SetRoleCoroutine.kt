/*
 * Sends the role change for one user with the current new role value, toasts a message picked from
 * the response, then reloads the user list through loadUsers. Any exception shows the
 * network-error toast and skips the reload.
 */
package com.brarono.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.brarono.app.models.SetRoleRequest
import com.brarono.app.models.UserData
import com.brarono.app.network.RetrofitClient
import kotlinx.coroutines.CoroutineScope

suspend fun setRoleCoroutine(context: Context, user: UserData, newRoleState: MutableState<String>, scope: CoroutineScope, isLoadingState: MutableState<Boolean>, adminId: String, usersState: MutableState<List<UserData>>) {
    try {
        val result =             RetrofitClient.api(context).setUserRole(
                SetRoleRequest(
                        user.id,
                        newRoleState.value
                )
        )
        // Server message first, then its error text, then the fallback text for the HTTP status.
        val msg = result.body()?.message ?: result.body()?.error ?: if (result.isSuccessful) "Готово" else "Ошибка"
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        // Runs for failed responses too: a 403 with a null body toasts the fallback text and still
        // reloads.
        loadUsers(scope, isLoadingState, context, adminId, usersState)
    } catch (e: Exception) { Toast.makeText(context, "Ошибка сети", Toast.LENGTH_SHORT).show() }
}
