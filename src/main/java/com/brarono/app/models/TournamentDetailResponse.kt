/*
 * Wraps one tournament with its participants, teams, an optional Payment and bracket_ready, and
 * both lists default to empty.
 */
package com.brarono.app.models

data class TournamentDetailResponse(
    val success: Boolean?,
    val tournament: Tournament,
    val participants: List<TournamentParticipant> = emptyList(),
    val my_payment: Payment? = null,
    val teams: List<Team> = emptyList(),
    val bracket_ready: Boolean = false,
)
