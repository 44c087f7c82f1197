/*
 * Holds one notification's text and send time; its user, tournament and channel may be null.
 */
package com.brarono.app.models

data class NotificationItem(
    val id: String,
    val user_id: String?,
    val tournament_id: String?,
    val title: String,
    val body: String,
    val channel: String?,
    val sent_at: Long
)
