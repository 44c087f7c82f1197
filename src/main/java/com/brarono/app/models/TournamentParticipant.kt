/*
 * Immutable participant record with status and account, where only rank_key has a default.
 */
package com.brarono.app.models

data class TournamentParticipant(
    val user_id: String,
    val status: String,
    val account_id: String,
    val avatar_url: String?,
    val rank: String?,
    val rank_key: String? = null,
)
