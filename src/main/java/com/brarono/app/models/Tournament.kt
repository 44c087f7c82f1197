/*
 * Immutable tournament record holding schedule, slot counts, fee, rewards and status.
 */
package com.brarono.app.models

/**
 * is_paid is an Int, not a Boolean, and entry_fee, currency, discord_link, bracket_size and
 * created_by may be null.
 */
data class Tournament(
    val id: String,
    val title: String,
    val game_mode: String,
    val description: String,
    val rules: String,
    val start_time: Long,
    val slots_total: Int,
    val slots_taken: Int,
    val is_paid: Int,
    val entry_fee: String?,
    val currency: String? = null,
    val rewards: String,
    val discord_link: String? = null,
    val bracket_size: Int? = null,
    val status: String,
    val created_by: String?,
    val created_at: Long,
)
