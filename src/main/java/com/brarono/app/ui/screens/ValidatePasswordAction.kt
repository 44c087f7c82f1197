/*
 * Confirm handler for the password dialog. It checks the fields locally and writes the first
 * failure into the shared error state. Only when every check passes does it set the saving flag
 * and launch ChangePasswordTask in the given scope; that task later clears the flag and either
 * closes the dialog or sets an error.
 */
package com.brarono.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ValidatePasswordAction(
    private val scope: CoroutineScope,
    private val currentPassword: MutableState<String>,
    private val newPassword: MutableState<String>,
    private val confirmPassword: MutableState<String>,
    private val dialogError: MutableState<String>,
    private val savingPassword: MutableState<Boolean>,
    private val context: Context,
    private val showPasswordDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
            // The checks run in order, so only the first failure is shown. For example, an empty
            // current password together with a 3-character new one reports only the
            // current-password message.
            dialogError.value = when {
                currentPassword.value.isEmpty() -> "Введите текущий пароль"
                // A 5-character password fails this check and a 6-character one passes.
                newPassword.value.length < 6 -> "Новый пароль: минимум 6 символов"
                newPassword.value != confirmPassword.value -> "Пароли не совпадают"
                else -> ""
            }
            if (dialogError.value.isNotBlank()) return

            // The flag is set before launching so the label switches right away.
            savingPassword.value = true
            scope.launch {
                ChangePasswordTask(
                    context = context,
                    currentPassword = currentPassword,
                    newPassword = newPassword,
                    confirmPassword = confirmPassword,
                    showPasswordDialog = showPasswordDialog,
                    dialogError = dialogError,
                    savingPassword = savingPassword
                ).execute()
            }
    }
}
