/*
 * Draws the Material delete icon tinted with the theme's error colour; "Удалить турнир" is its
 * content description for accessibility services.
 */
package com.brarono.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.brarono.app.ui.theme.error

internal object DeleteTournamentIcon {

    @Composable
    fun invoke() {
        Icon(Icons.Default.Delete, "Удалить турнир", tint = error)
    }
}
