package com.brarono.app.ui.screens

/** Content type of the notification items (always null). */
object NotificationNullContentType : Function1<Any?, Nothing?> {
    /**
     * Ignores the item, so every notification shares one null content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
