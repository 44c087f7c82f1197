/*
 * Renders the 12 sp "Завершить" (finish) label with default colour, the same size as the other
 * status labels.
 */
package com.brarono.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object FinishedStatusLabel {

    @Composable
    fun invoke(rowScope: RowScope) {
        Text("Завершить", fontSize = 12.sp)
    }
}
