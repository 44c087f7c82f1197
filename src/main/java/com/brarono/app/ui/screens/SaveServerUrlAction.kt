/*
 * Saves the typed server address, refreshes the displayed address, closes the dialog and confirms
 * with a toast.
 */
package com.brarono.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.brarono.app.network.ApiConfig

class SaveServerUrlAction(private val context: Context, private val urlInput: MutableState<String>, private val serverUrl: MutableState<String>, private val showServerDialog: MutableState<Boolean>) : (() -> Unit) {
            override fun invoke() {
                ApiConfig.set(context, urlInput.value)
                // The address is read back from ApiConfig, so the screen shows the stored value
                // rather than the raw input.
                serverUrl.value = ApiConfig.get(context)
                showServerDialog.value = false
                Toast.makeText(context, "Сервер сохранён", Toast.LENGTH_SHORT).show()
            }
        }
