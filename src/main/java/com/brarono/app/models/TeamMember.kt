/*
 * Immutable record of one team member; every field except user_id has a default.
 */
package com.brarono.app.models

data class TeamMember(
    val user_id: String,
    val account_id: String = "",
    val avatar_url: String? = null,
    val rank: String? = null,
    val rank_key: String? = null,
    val slot: Int = 0,
)
