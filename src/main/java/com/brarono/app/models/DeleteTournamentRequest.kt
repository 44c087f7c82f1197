/*
 * Carries only the id of the tournament to delete.
 */
package com.brarono.app.models

data class DeleteTournamentRequest(
    val tournament_id: String
)
