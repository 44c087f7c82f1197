/*
 * Returns null for any argument; it yields no per-item value.
 */
package com.brarono.app.ui.screens

private object ItemsNoSpan : (Any?) -> Nothing? {
  public override fun invoke(it: Any?): Nothing? = null
}
