package com.brarono.app.network

/**
 * Built without results, it holds an empty list; success may be null.
 */
data class MatchResultsResponse(
    val success: Boolean?,
    val results: List<MatchResultItem> = emptyList()
)
