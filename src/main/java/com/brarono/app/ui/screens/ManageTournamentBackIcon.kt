/*
 * Draws the Material back-arrow icon in the primary text colour, with "Назад" as the content
 * description read by accessibility services.
 */
package com.brarono.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.brarono.app.ui.theme.textPrimary

internal object ManageTournamentBackIcon {

    @Composable
    fun invoke() {
        Icon(Icons.Default.ArrowBack, "Назад", tint = textPrimary)
    }
}
