/*
 * Collects what an admin supplies to create a tournament.
 */
package com.brarono.app.models

/**
 * entry_fee, currency, discord_link and bracket_size have defaults, so callers may leave them out.
 */
data class CreateTournamentRequest(
    val admin_id: String,
    val title: String,
    val game_mode: String,
    val description: String,
    val rules: String,
    val start_time: Long,
    val slots_total: Int,
    val is_paid: Boolean,
    val rewards: String,
    val entry_fee: String = "",
    val currency: String = "KZT",
    val discord_link: String = "",
    val bracket_size: Int = 0
)
