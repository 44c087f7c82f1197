/*
 * Function object that copies each new text value into the password state.
 */
package com.brarono.app.ui.screens

import androidx.compose.runtime.MutableState

class PasswordChangeAction(private val password: MutableState<String>) : ((String) -> Unit) {
                override fun invoke(value: String) {
                    password.value = value
                }
            }
