/*
 * Award given to a user; tournament and awarder may be null.
 */
package com.brarono.app.models

data class Reward(
    val id: String, val user_id: String, val tournament_id: String?,
    val title: String, val description: String, val awarded_by: String?, val awarded_at: Long
)
