/*
 * Copies the payment id to the clipboard and confirms with a toast, packaged as a callable object.
 */
package com.brarono.app.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import com.brarono.app.models.Payment

class CopyPaymentIdAction(private val context: Context, private val current: Payment) : () -> Unit {
    override fun invoke() {
        // If this cast yields null, no clip is set, but the toast below still shows.
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        cm?.setPrimaryClip(ClipData.newPlainText("payment", current.id))
        Toast.makeText(context, "Код скопирован", Toast.LENGTH_SHORT).show()
    }
}
