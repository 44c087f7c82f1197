/*
 * Carries the single country code sent for a region check.
 */
package com.brarono.app.models

data class RegionCheckRequest(
    val country_code: String
)
