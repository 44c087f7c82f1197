/*
 * Turns a lazy-list index into a NewsCard built from the fields of that AppNews entry.
 */
package com.brarono.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** News item cards. */
internal class NewsItemCards(
    private val items: List<AppNews>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, or this lookup throws.
        val n = items[index]
        NewsCard(n.title, n.body, n.tag, n.time)
    }
}
