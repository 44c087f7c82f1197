/*
 * Function object that closes the server dialog by setting its visibility flag to false.
 */
package com.brarono.app.ui.screens

import androidx.compose.runtime.MutableState

class HideServerDialogAction(private val showServerDialog: MutableState<Boolean>) : (() -> Unit) {
            override fun invoke() {
                showServerDialog.value = false
            }
        }
