/*
 * Holds registration input; only email may be omitted, taking a default value.
 */
package com.brarono.app.models

data class RegisterRequest(
    val nickname: String,
    val account_id: String,
    val game_server_id: String,
    val password: String,
    val password_confirm: String,
    val email: String = ""
)
