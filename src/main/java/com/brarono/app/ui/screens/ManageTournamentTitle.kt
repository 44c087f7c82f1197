/*
 * Shows the fixed "Управление турниром" heading in the theme's primary text colour at Text's
 * default size.
 */
package com.brarono.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.brarono.app.ui.theme.textPrimary

internal object ManageTournamentTitle {

    @Composable
    fun invoke() {
        Text("Управление турниром", color = textPrimary)
    }
}
