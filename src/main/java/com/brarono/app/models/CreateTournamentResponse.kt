/*
 * Reports success with an optional tournament id and message; error defaults to null.
 */
package com.brarono.app.models

data class CreateTournamentResponse(
    val success: Boolean,
    val tournament_id: String?,
    val message: String?,
    val error: String? = null
)
