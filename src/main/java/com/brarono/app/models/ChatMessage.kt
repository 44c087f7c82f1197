/*
 * Holds one chat message in a tournament, with sender ids and creation time.
 */
package com.brarono.app.models

data class ChatMessage(
    val id: String,
    val tournament_id: String,
    val user_id: String,
    val account_id: String,
    val message: String,
    val created_at: Long
)
