/*
 * Accepts nickname edits of at most 24 characters; a longer edit leaves the previous value.
 */
package com.brarono.app.ui.screens

import androidx.compose.runtime.MutableState

internal class NicknameChangeHandler(
    private val newNickname: MutableState<String>,
) : ((String) -> Unit) {
    override fun invoke(it: String) {
        if (it.length <= 24) {
            newNickname.value = it
        }
    }
}
