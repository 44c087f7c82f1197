/*
 * Function object that copies each new text value into the server address input state.
 */
package com.brarono.app.ui.screens

import androidx.compose.runtime.MutableState

class UrlInputChangeAction(private val urlInput: MutableState<String>) : ((String) -> Unit) {
                override fun invoke(value: String) {
                    urlInput.value = value
                }
            }
