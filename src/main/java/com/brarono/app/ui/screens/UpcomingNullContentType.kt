package com.brarono.app.ui.screens

/** Content type of the upcoming tournament items (always null). */
object UpcomingNullContentType : Function1<Any?, Nothing?> {
    /**
     * Ignores the item, so every upcoming row reports the same null content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
