/*
 * Shows the second team's name at 11sp, or a fixed placeholder label only when the name is null.
 */
package com.brarono.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal class Team2NameLabel(
    private val name2: String?,
) {
    @Composable
    operator fun invoke() {
        Text(name2 ?: "Команда 2", fontSize = 11.sp)
    }
}
