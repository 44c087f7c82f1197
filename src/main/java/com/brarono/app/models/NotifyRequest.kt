/*
 * Carries a notification title and body, with optional tournament and user ids.
 */
package com.brarono.app.models

data class NotifyRequest(
    val title: String,
    val body: String,
    val tournament_id: String? = null,
    val user_id: String? = null
)
