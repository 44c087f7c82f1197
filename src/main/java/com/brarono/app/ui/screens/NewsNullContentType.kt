package com.brarono.app.ui.screens

/** Content type of the news items (always null). */
object NewsNullContentType : Function1<Any?, Nothing?> {
    /**
     * Ignores the item, so all news cards share one null content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
