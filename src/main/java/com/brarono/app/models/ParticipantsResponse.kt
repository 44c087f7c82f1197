/*
 * Wraps a non-null participant list with a success flag that may be null.
 */
package com.brarono.app.models

data class ParticipantsResponse(
    val success: Boolean?,
    val participants: List<Participant>
)
