/*
 * Bundles an account id and a password, both required non-null strings, as one value.
 */
package com.brarono.app.models

data class LoginRequest(
    val account_id: String,
    val password: String
)
