package com.brarono.app.ui.screens

/** Maps an index of the notification items to the item's content type. */
class NotificationItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * An out-of-range index throws before contentType is called.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
