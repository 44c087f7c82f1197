/*
 * Wraps a single required user id, the only value this request carries.
 */
package com.brarono.app.models

data class KickUserRequest(
    val user_id: String
)
