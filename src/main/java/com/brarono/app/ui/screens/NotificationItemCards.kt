package com.brarono.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.brarono.app.models.NotificationItem

/** Notification cards; tagged as a tournament when bound to one. */
class NotificationItemCards(private val items: List<NotificationItem>) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val n = items[index]
        // Any non-null tournament_id, whatever its value, gives the tournament tag; null gives
        // "Brarono". sent_at fills the time slot.
        NewsCard(
            n.title, n.body,
            if (n.tournament_id != null) "Турнир" else "Brarono",
            n.sent_at
        )
    }
}
