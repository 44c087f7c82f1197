/*
 * Holds one player's optional leaderboard stats; the getters read each missing count as zero, so
 * callers need no null checks.
 */
package com.brarono.app.models

data class LeaderboardEntry(
    val user_id: String,
    val account_id: String,
    val avatar_url: String?,
    val rank: String?,
    val matches_played: Int? = null,
    val wins: Int? = null,
    val losses: Int? = null,
    val sets_won: Int? = null,
    val sets_lost: Int? = null,
    val points: Int? = null,
    val tournaments_joined: Int? = null,
    val tournaments_won: Int? = null
) {
    val played: Int
        get() = matches_played ?: 0

    val winCount: Int
        get() = wins ?: 0

    val lossCount: Int
        get() = losses ?: 0

    val pointCount: Int
        get() = points ?: 0

    val tournamentsWon: Int
        get() = tournaments_won ?: 0

    /**
     * Truncated integer percent: 2 wins of 3 played gives 200/3 = 66; zero played returns 0 rather
     * than dividing by zero.
     */
    val winRate: Int
        get() = if (played == 0) 0 else (winCount * 100 / played)
}
