/*
 * Holds a nullable success flag alongside a required, non-null list of Tournament.
 */
package com.brarono.app.models

data class TournamentsResponse(
    val success: Boolean?,
    val tournaments: List<Tournament>
)
