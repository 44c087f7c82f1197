/*
 * Pairs an optional success flag with a notification list that is empty unless one is passed.
 */
package com.brarono.app.models

data class NotificationsResponse(val success: Boolean?, val notifications: List<NotificationItem> = emptyList())
