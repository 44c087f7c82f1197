/*
 * Update-check reply where every field is nullable and defaults to null, so callers must handle
 * each one being absent.
 */
package com.brarono.app.models

data class AppVersionResponse(
    val success: Boolean? = null,
    val latest_version_code: Int? = null,
    val latest_version_name: String? = null,
    val apk_url: String? = null,
    val download_url: String? = null,
    val update_message: String? = null
)
