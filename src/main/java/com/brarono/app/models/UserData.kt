/*
 * Immutable record of one user's account, profile, ban state and match counters, with helpers that
 * derive a display name and staff status; unknown counters and timestamps stay null.
 */
package com.brarono.app.models

data class UserData(
    val id: String,
    val account_id: String,
    val role: String,        // "admin" and "moderator" count as staff
    val avatar_url: String?,
    val rank: String?,
    val rank_key: String? = null,
    val nickname: String = "",
    val game_server_id: String = "",
    val email: String = "",
    val banned: Boolean = false,
    val ban_reason: String = "",
    val wins: Int? = null,
    val losses: Int? = null,
    val matches_played: Int? = null,
    val tournaments_joined: Int? = null,
    val tournaments_won: Int? = null,
    val last_seen_at: Long? = null,
    val created_at: Long? = null,
    val region_code: String? = null,
    val region_allowed: Boolean? = null
) {
    fun getDisplayName(): String {
        // A nickname that is empty or only whitespace falls back to account_id, so nickname " "
        // yields account_id.
        return nickname.ifBlank { account_id }
    }
    fun isAdmin(): Boolean = role == "admin"
    fun isModerator(): Boolean = role == "moderator"
    /**
     * Role checks are exact, case-sensitive string matches, so "Admin" counts as neither.
     */
    fun isStaff(): Boolean = isAdmin() || isModerator()
}
