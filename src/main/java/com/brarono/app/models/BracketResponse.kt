/*
 * Bracket reply of matches and teams; both lists default to empty in the constructor.
 */
package com.brarono.app.models

data class BracketResponse(
    val success: Boolean?,
    val matches: List<Match> = emptyList(),
    val teams: List<Team> = emptyList()
)
