/*
 * Function object that returns null for every item, whatever is passed.
 */
package com.brarono.app.ui.screens

object NullItemContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
