/*
 * Carries a match's two required scores and an optional winning user or team.
 */
package com.brarono.app.models

data class MatchResultRequest(
    val score1: Int,
    val score2: Int,
    val winner_user_id: String? = null,
    val winner_team_id: String? = null
)
