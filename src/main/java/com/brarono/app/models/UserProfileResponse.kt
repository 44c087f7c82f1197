/*
 * Bundles a user with their tournament registrations, rewards and optional player stats.
 */
package com.brarono.app.models

data class UserProfileResponse(
    val success: Boolean?,
    val user: UserData,
    val tournaments: List<RegistrationWithTournament>,
    val rewards: List<Reward>,
    val stats: PlayerStats? = null
)
