/*
 * Request to give a user a titled reward; tournament_id is nullable.
 */
package com.brarono.app.models

data class AwardRewardRequest(
    val admin_id: String,
    val user_id: String,
    val tournament_id: String?,
    val title: String,
    val description: String
)
