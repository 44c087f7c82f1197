/*
 * Renders the 12 sp "Старт" (start) label, using Text's default colour because none is given.
 */
package com.brarono.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object LiveStatusLabel {

    @Composable
    fun invoke(rowScope: RowScope) {
        Text("Старт", fontSize = 12.sp)
    }
}
