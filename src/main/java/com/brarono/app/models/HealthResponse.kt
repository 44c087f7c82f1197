/*
 * Holds a status reply whose four fields are all nullable, so any may be absent.
 */
package com.brarono.app.models

data class HealthResponse(
    val success: Boolean?,
    val status: String?,
    val app: String?,
    val time: Long?
)
