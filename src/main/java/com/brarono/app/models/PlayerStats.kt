/*
 * Holds a player's nullable match and tournament counters, with getters that turn each missing
 * count into zero.
 */
package com.brarono.app.models

data class PlayerStats(
    val user_id: String? = null,
    val matches_played: Int? = null,
    val wins: Int? = null,
    val losses: Int? = null,
    val sets_won: Int? = null,
    val sets_lost: Int? = null,
    val points: Int? = null,
    val tournaments_joined: Int? = null,
    val tournaments_won: Int? = null,
    val best_placement: Int? = null
) {
    val played: Int get() = matches_played ?: 0
    val winCount: Int get() = wins ?: 0
    val lossCount: Int get() = losses ?: 0
    val setsWon: Int get() = sets_won ?: 0
    val setsLost: Int get() = sets_lost ?: 0
    val pointCount: Int get() = points ?: 0
    val tournamentsJoined: Int get() = tournaments_joined ?: 0
    val tournamentsWon: Int get() = tournaments_won ?: 0
    /**
     * Integer percentage that rounds down, and zero when no matches were played; for example, 2
     * wins of 3 played gives 200 / 3 = 66.
     */
    val winRate: Int get() = if (played == 0) 0 else (winCount * 100 / played)
}
