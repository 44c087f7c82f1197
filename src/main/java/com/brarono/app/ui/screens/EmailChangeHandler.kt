/*
 * Copies each edited email value into newEmail unchanged; SaveSettingsAction trims and validates
 * it later.
 */
package com.brarono.app.ui.screens

import androidx.compose.runtime.MutableState

internal class EmailChangeHandler(
    private val newEmail: MutableState<String>,
) : ((String) -> Unit) {
    override fun invoke(it: String) {
        newEmail.value = it
    }
}
