/*
 * Function object that ignores its item and always returns null.
 */
package com.brarono.app.ui.screens

object NullItemKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
