/*
 * Registration row flattened together with fields of its tournament.
 */
package com.brarono.app.models

/**
 * status belongs to the registration itself, while tournament_status belongs to the tournament.
 */
data class RegistrationWithTournament(
    val id: String,
    val tournament_id: String,
    val user_id: String,
    val status: String,
    val joined_at: Long,
    val title: String,
    val start_time: Long,
    val tournament_status: String,
    val game_mode: String? = null,
    val prize_pool_amount: Double = 0.0,
    val prize_pool_currency: String? = null
)
