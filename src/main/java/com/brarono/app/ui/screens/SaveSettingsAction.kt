/*
 * Validates the edited profile fields, then sends them to the server and, on success, copies the
 * returned values into the shown profile state and the session store. The committed states
 * nickname, accountId, serverId and email change only after a successful response, and
 * server-returned values win over the drafts. dialogError holds either a validation message or a
 * server message, and savingInfo stays true while the request runs.
 */
package com.brarono.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.brarono.app.models.UpdateAccountRequest
import com.brarono.app.network.RetrofitClient
import com.brarono.app.network.SessionStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SaveSettingsAction(
    private val scope: CoroutineScope,
    private val newNickname: MutableState<String>,
    private val newAccount: MutableState<String>,
    private val accountId: MutableState<String>,
    private val newServer: MutableState<String>,
    private val newEmail: MutableState<String>,
    private val dialogError: MutableState<String>,
    private val savingInfo: MutableState<Boolean>,
    private val context: Context,
    private val role: String,
    private val nickname: MutableState<String>,
    private val serverId: MutableState<String>,
    private val email: MutableState<String>,
    private val showInfoDialog: MutableState<Boolean>,
) : (() -> Unit) {
    override fun invoke() {
        // Checks run in order and only the first failure sets the message; an empty string means
        // all passed. For example, a nickname of " a " trims to one character and fails first.
        dialogError.value = when {
            newNickname.value.trim().length < 2 -> "Никнейм: минимум 2 символа"
            // An unchanged account ID skips the digit check, so a stored value that does not have
            // 9-10 digits can still be saved.
            newAccount.value != accountId.value && !newAccount.value.matches(Regex("^\\d{9,10}$")) -> "ID аккаунта: 9-10 цифр"
            !newServer.value.matches(Regex("^\\d{3,5}$")) -> "ID сервера: 3-5 цифр"
            newEmail.value.isNotBlank() && !newEmail.value.matches(Regex("^[^\\s@]+@[^\\s@]+\\.[^\\s@]{2,}$")) -> "Некорректный адрес почты"
            else -> ""
        }
        if (dialogError.value.isBlank()) {
            savingInfo.value = true
            scope.launch {
                try {
                    val updatedResponse = RetrofitClient.api(context).updateAccount(
                        UpdateAccountRequest(
                            nickname = newNickname.value.trim(),
                            account_id = newAccount.value,
                            game_server_id = newServer.value,
                            email = newEmail.value.trim(),
                        ),
                    )
                    val updated = updatedResponse.body()
                    if (updatedResponse.isSuccessful && updated?.success == true) {
                        nickname.value = updated.user?.nickname ?: newNickname.value.trim()
                        accountId.value = updated.user?.account_id ?: newAccount.value
                        serverId.value = updated.user?.game_server_id ?: newServer.value
                        email.value = updated.user?.email ?: newEmail.value.trim()
                        SessionStore.updateProfile(
                            context,
                            accountId = accountId.value,
                            nickname = nickname.value,
                            gameServerId = serverId.value,
                            email = email.value,
                            role = updated.user?.role ?: role,
                        )
                        showInfoDialog.value = false
                        Toast.makeText(context, "Данные сохранены", Toast.LENGTH_SHORT).show()
                    } else {
                        // Uses the body's error first, then a non-blank raw error body, then a
                        // generic message.
                        dialogError.value = updated?.error ?: updatedResponse.errorBody()?.string()?.takeIf { it.isNotBlank() } ?: "Не удалось сохранить"
                    }
                } catch (e: Exception) {
                    dialogError.value = "Нет связи с сервером"
                }
                // Reset after both success and failure so the button label returns to its idle
                // text.
                savingInfo.value = false
            }
        }
    }
}
