/*
 * Sends the three password fields held in shared Compose state to the server and writes the
 * outcome back into that same state. On success it hides the dialog and shows a short toast;
 * otherwise it fills the dialog error that the dialog displays. It is run from a coroutine
 * launched by the validation handler, which sets the saving flag that this code clears at the end.
 */
package com.brarono.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.brarono.app.models.ChangePasswordRequest
import com.brarono.app.network.RetrofitClient

internal class ChangePasswordTask(
    private val context: Context,
    private val currentPassword: MutableState<String>,
    private val newPassword: MutableState<String>,
    private val confirmPassword: MutableState<String>,
    private val showPasswordDialog: MutableState<Boolean>,
    private val dialogError: MutableState<String>,
    private val savingPassword: MutableState<Boolean>
) {
    suspend fun execute() {
        try {
            val api = RetrofitClient.api(context)
            val body = ChangePasswordRequest(
                currentPassword.value,
                newPassword.value,
                confirmPassword.value
            )
            val response = api.changePassword(body)
            val payload = response.body()

            // Both checks must hold: an HTTP 2xx response with a null body, or a body whose
            // success is not true, still counts as a failure.
            if (response.isSuccessful && payload?.success == true) {
                showPasswordDialog.value = false
                Toast.makeText(context, "Пароль изменён", Toast.LENGTH_SHORT).show()
            } else {
                // Server error message first, then the raw error body, then a generic message
                dialogError.value = payload?.error
                    ?: response.errorBody()?.string()?.takeIf { it.isNotBlank() }
                            ?: "Не удалось изменить пароль"
            }
        } catch (_: Exception) {
            // Any exception from building the client, the call or reading the body gets the same
            // connection-error message.
            dialogError.value = "Нет связи с сервером"
        }
        // This is reached after either branch or a caught exception, so the button label returns
        // to its idle text.
        savingPassword.value = false
    }
}
