/*
 * Renders a fixed "Подтвердить" (confirm) label in the theme's primary text colour at 11 sp, one
 * step smaller than the 12 sp labels here.
 */
package com.brarono.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.brarono.app.ui.theme.textPrimary

internal object ConfirmPaymentLabel {

    @Composable
    fun invoke(rowScope: RowScope) {
        Text("Подтвердить", color = textPrimary, fontSize = 11.sp)
    }
}
