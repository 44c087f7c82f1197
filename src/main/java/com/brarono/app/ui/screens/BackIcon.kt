/*
 * Supplies a back-arrow icon as shared composable slot content, tinted textPrimary, with a content
 * description that accessibility services can read aloud.
 */
package com.brarono.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.brarono.app.ui.theme.textPrimary

internal val BackIcon: @Composable () -> Unit = {
            Icon(Icons.Default.ArrowBack, contentDescription = "Назад", tint = textPrimary)
        }
