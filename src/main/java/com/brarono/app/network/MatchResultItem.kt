/*
 * Holds one tournament match result; only id and tournament_id are non-null, so any other field
 * may be missing.
 */
package com.brarono.app.network

data class MatchResultItem(
    val id: String,
    val tournament_id: String,
    val match_id: String?,
    val admin_id: String?,
    val winner_team: String?,
    val winner_user_id: String?,
    val team1_kills: Int?,
    val team2_kills: Int?,
    val team1_name: String?,
    val team2_name: String?,
    val report: String?,
    val created_at: Long?
)
