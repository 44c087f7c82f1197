/*
 * Region-check result with nullable flags and names, plus a region list that defaults to empty.
 */
package com.brarono.app.models

data class RegionCheckResponse(
    val success: Boolean?,
    val allowed: Boolean?,
    val country_code: String?,
    val country_name: String?,
    val allowed_regions: List<String> = emptyList(),
    val checked_at: Long?
)
