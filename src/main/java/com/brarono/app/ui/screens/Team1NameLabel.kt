/*
 * Shows the first team's name at 11sp, or a fixed placeholder label only when the name is null.
 */
package com.brarono.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal class Team1NameLabel(
    private val name1: String?,
) {
    @Composable
    operator fun invoke() {
        Text(name1 ?: "Команда 1", fontSize = 11.sp)
    }
}
