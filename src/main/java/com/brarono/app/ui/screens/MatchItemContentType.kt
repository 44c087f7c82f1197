/*
 * Maps a list index to the content type of that index's match.
 */
package com.brarono.app.ui.screens

import com.brarono.app.models.Match

class MatchItemContentType(
    private val contentType: (Match) -> Any?,
    private val items: List<Match>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
