package com.brarono.app.ui.screens

/** Maps an index of the news items to the item's key. */
class NewsItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * The index must lie within items, or List.get throws before key runs.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
