/*
 * Supplies a gear settings icon as shared composable slot content, tinted accentBlue and carrying
 * a content description for accessibility services.
 */
package com.brarono.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.brarono.app.ui.theme.accentBlue

internal val SettingsIcon: @Composable () -> Unit = {
            Icon(Icons.Default.Settings, contentDescription = "Настройки", tint = accentBlue)
        }
