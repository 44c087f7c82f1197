package com.brarono.app.ui.screens

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

/**
 * Maps an index to that item's content type, which may be null.
 */
private class ItemContentTypeAt(private val contentType: ((Any?) -> Any?), private val items:
    List<Any?>) : Lambda<Any?>(1), Function1<Int, Any?> {
  public override fun invoke(it: Int): Any? = contentType.invoke(items[it])
}
