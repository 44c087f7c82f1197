/*
 * Reply listing users; success is nullable, while the users list is required.
 */
package com.brarono.app.models

data class AllUsersResponse(
    val success: Boolean?,
    val users: List<UserData>
)
