/*
 * Same shape as JoinRequest: a required tournament id plus a required user id.
 */
package com.brarono.app.models

data class LeaveRequest(
    val tournament_id: String,
    val user_id: String
)
