package com.brarono.app.ui.screens

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

/**
 * Maps every item to null, whatever its value.
 */
private object ItemsNoSpan : Lambda<Nothing?>(1), Function1<Any?, Nothing?> {
  public override fun invoke(it: Any?): Nothing? = null
}
