/*
 * Renders the 12 sp "Скоро" (soon) label with default colour, matching the other status labels in
 * size.
 */
package com.brarono.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object SoonStatusLabel {

    @Composable
    fun invoke(rowScope: RowScope) {
        Text("Скоро", fontSize = 12.sp)
    }
}
