/*
 * Function object that copies each new text value into the account id state.
 */
package com.brarono.app.ui.screens

import androidx.compose.runtime.MutableState

class AccountIdChangeAction(private val accountId: MutableState<String>) : ((String) -> Unit) {
                override fun invoke(value: String) {
                    accountId.value = value
                }
            }
