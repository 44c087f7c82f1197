/*
 * Supplies the bracket screen's title text and its back and refresh icons as composable lambdas,
 * colored from the theme. The title is stored once on the object, while each icon getter builds a
 * new lambda on every read.
 */
package com.brarono.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.brarono.app.ui.theme.textPrimary
import com.brarono.app.ui.theme.textSecondary

/**
 * Общие composable-лямбды экрана сетки.
 */
object ComposableSingletonsBracketScreen {
    /**
     * Initialized once with the object, so every reader shares this same lambda instance.
     */
    internal val title: @Composable () -> Unit = { Text(text = "Турнирная сетка", color = textPrimary) };
}

internal val ComposableSingletonsBracketScreen.backIcon: @Composable () -> Unit
    get() = {
        Icon(Icons.Default.ArrowBack, "Назад", tint = textPrimary)
    }

/**
 * Tinted with textSecondary, unlike the title and back icon, which use textPrimary.
 */
internal val ComposableSingletonsBracketScreen.refreshIcon: @Composable () -> Unit
    get() = {
           Icon(Icons.Default.Refresh, "Обновить", tint = textSecondary)
    }
