/*
 * A shared () -> Unit callback that does nothing when invoked.
 */
package com.brarono.app.ui.screens

internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
