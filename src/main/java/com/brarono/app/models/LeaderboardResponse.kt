/*
 * Wraps a nullable success flag and a list of entries that defaults to empty when not given.
 */
package com.brarono.app.models

data class LeaderboardResponse(
    val success: Boolean?,
    val leaderboard: List<LeaderboardEntry> = emptyList()
)
