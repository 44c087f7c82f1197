package com.brarono.app.network

/**
 * Built without results, it holds an empty list; success may be null. Gson skips the default, so a
 * response without results (or with null) leaves results null.
 */
data class MatchResultsResponse(
    val success: Boolean?,
    val results: List<MatchResultItem>? = emptyList()
)
