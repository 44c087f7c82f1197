package com.brarono.app.ui.screens

/** Content type of the notification items (always null). */
object HomeScreenItemsNull9 : Function1<Any?, Nothing?> {
    /**
     * Ignores the item, so every notification shares one null content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
