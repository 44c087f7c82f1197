package com.brarono.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.brarono.app.ui.theme.textPrimary

/**
 * Holds one shared title lambda, created once on first use.
 */
internal object ComposableSingletonsBracketScreenKt1 {
    internal val lambda_1: @Composable () -> Unit = { Text(text = "Турнирная сетка", color = textPrimary) };
}
