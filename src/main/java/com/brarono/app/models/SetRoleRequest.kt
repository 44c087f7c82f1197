/*
 * Pairs a user id with a role string to assign.
 */
package com.brarono.app.models

data class SetRoleRequest(
    val user_id: String,
    val role: String
)
