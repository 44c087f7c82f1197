/*
 * Password change request carrying the current password, the new one and its confirmation.
 */
package com.brarono.app.models

data class ChangePasswordRequest(
    val current_password: String,
    val new_password: String,
    val password_confirm: String
)
