/*
 * Supplies accentBlue save text as row content for any slot expecting a RowScope lambda.
 */
package com.brarono.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.brarono.app.ui.theme.accentBlue

internal val SaveLabel: @Composable RowScope.() -> Unit = { Text("Сохранить", color = accentBlue) }
