package com.brarono.app.ui.screens

/** Maps an index of the news items to the item's content type. */
class NewsItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * Delegates per item; an out-of-range index throws before contentType runs.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
