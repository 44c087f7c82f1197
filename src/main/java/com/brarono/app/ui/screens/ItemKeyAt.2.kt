package com.brarono.app.ui.screens

import com.brarono.app.models.Match

// Maps a lazy list index to the key of the match at that index.
class ItemKeyAt(
    private val key: (Match) -> Any,
    private val items: List<Match>,
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException when i is outside items' bounds.
     */
    override fun invoke(i: Int): Any? = key(items[i])
}
