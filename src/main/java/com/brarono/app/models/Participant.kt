/*
 * Describes one user's entry in a tournament; avatar, rank and payment status are nullable, and
 * only payment status defaults to null.
 */
package com.brarono.app.models

data class Participant(
    val id: String,
    val tournament_id: String,
    val user_id: String,
    val status: String,
    val joined_at: Long,
    val account_id: String,
    val avatar_url: String?,
    val rank: String?,
    val payment_status: String? = null
)
