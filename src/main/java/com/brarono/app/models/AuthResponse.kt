/*
 * Sign-in result: success is required, while token, user, message and error default to null.
 */
package com.brarono.app.models

data class AuthResponse(
    val success: Boolean,
    val token: String? = null,
    val user: UserData? = null,
    val message: String? = null,
    val error: String? = null
)
