package com.brarono.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.brarono.app.ui.theme.accentBlue

/**
 * The RowScope receiver lets this fill a row-content slot. It is held in one shared value, not
 * rebuilt at each use.
 */
internal val RefreshStatusLabel: @Composable RowScope.() -> Unit = { Text("Обновить статус", color = accentBlue) }
