/*
 * Holds one bracket match's data, with players, teams, scores, winner and schedule all optional,
 * and derives whether both team slots are filled.
 */
package com.brarono.app.models

data class Match(
    val id: String,
    val tournament_id: String,
    val round: Int,
    val bracket_size: Int,
    val position: Int,
    val player1_user_id: String? = null,
    val player2_user_id: String? = null,
    val score1: Int? = null,
    val score2: Int? = null,
    val status: String,
    val winner_user_id: String? = null,
    val next_match_id: String? = null,
    val next_position: Int? = null,
    val scheduled_at: Long? = null,
    val team1_id: String? = null,
    val team2_id: String? = null,
    val winner_team_id: String? = null,
    // Noms des teams
    val team1_name: String? = null,
    val team2_name: String? = null,
    val round_name: String? = null
) {
    /**
     * Only the team ids count: a match with both player ids set but team2_id empty or null gives
     * false.
     */
    val teamsReady: Boolean
        get() = !team1_id.isNullOrEmpty() && !team2_id.isNullOrEmpty()
}
