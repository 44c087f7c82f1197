/*
 * Pairs a tournament id with a user id; both are required non-null strings.
 */
package com.brarono.app.models

data class JoinRequest(
    val tournament_id: String,
    val user_id: String
)
