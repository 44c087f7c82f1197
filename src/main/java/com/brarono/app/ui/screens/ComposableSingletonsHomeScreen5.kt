package com.brarono.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.brarono.app.ui.theme.textSecondary

internal val ComposableSingletonsHomeScreenKt.lambda3: @Composable () -> Unit
    get() = @Composable {
           // Same description and tint as the bracket screen's refresh icon; change both together.
           Icon(Icons.Default.Refresh, "Обновить", tint = textSecondary)
    }
