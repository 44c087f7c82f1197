/*
 * Only user_id is required; avatar_url and rank default to empty strings, avatar_data to null.
 */
package com.brarono.app.models

data class UpdateProfileRequest(val user_id: String, val avatar_url: String = "", val rank: String = "", val avatar_data: String? = null)
