/*
 * Draws the Material refresh icon in the secondary text colour, not the primary one the back icon
 * uses, with "Обновить" as its content description.
 */
package com.brarono.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.brarono.app.ui.theme.textSecondary

internal object ManageTournamentRefreshIcon {

    @Composable
    fun invoke() {
        Icon(Icons.Default.Refresh, "Обновить", tint = textSecondary)
    }
}
