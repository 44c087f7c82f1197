/*
 * Keeps typed account text in newAccount, trimmed and cut to at most 16 characters.
 */
package com.brarono.app.ui.screens

import androidx.compose.runtime.MutableState

internal class AccountChangeHandler(
    private val newAccount: MutableState<String>,
) : ((String) -> Unit) {
    override fun invoke(it: String) {
        newAccount.value = it.trim().take(16)
    }
}
