/*
 * Request that sets a user's banned flag; reason is optional and defaults to empty.
 */
package com.brarono.app.models

data class BanUserRequest(
    val user_id: String,
    val banned: Boolean,
    val reason: String = ""
)
