/*
 * Maps a list index to the key of that index's match.
 */
package com.brarono.app.ui.screens

import com.brarono.app.models.Match

class MatchItemKey(
    private val key: (Match) -> Any,
    private val items: List<Match>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
