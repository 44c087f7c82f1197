/*
 * Renders the 12 sp "Набор" label with default colour, styled the same as the other status labels.
 */
package com.brarono.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object OpenStatusLabel {

    @Composable
    fun invoke(rowScope: RowScope) {
        Text("Набор", fontSize = 12.sp)
    }
}
