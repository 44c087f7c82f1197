/*
 * Renders the fixed "Отмена" (cancel) label at 12 sp; no colour is passed, so Text falls back to
 * its default content colour.
 */
package com.brarono.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object DeleteDialogCancelLabel {

    @Composable
    fun invoke(rowScope: RowScope) {
        Text("Отмена", fontSize = 12.sp)
    }
}
