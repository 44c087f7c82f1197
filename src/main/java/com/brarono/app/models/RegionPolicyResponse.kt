/*
 * Region policy with allowed region codes and a name map, both defaulting to empty.
 */
package com.brarono.app.models

data class RegionPolicyResponse(
    val success: Boolean?,
    val allowed_regions: List<String> = emptyList(),
    val names: Map<String, String> = emptyMap()
)
