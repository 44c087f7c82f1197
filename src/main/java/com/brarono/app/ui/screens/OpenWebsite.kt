/*
 * Callback that asks the system to open the tournament website through an ACTION_VIEW intent. If
 * starting the activity throws, for example because no app can handle it, a short toast appears
 * instead.
 */
package com.brarono.app.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

internal class OpenWebsite(
    private val context: Context
) : () -> Unit {
    override fun invoke() {
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://tournament-site.example")))
            } catch (e: Exception) {
                Toast.makeText(context, "Не удалось открыть браузер", Toast.LENGTH_SHORT).show()
            }
    }
}
