/*
 * Wraps content in MaterialTheme with one fixed dark color scheme, so there is no light or dynamic
 * variant.
 */
package com.brarono.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Roles not set here, such as tertiary or error, keep darkColorScheme's defaults, not this
 * palette's colors.
 */
private val DarkColorScheme = darkColorScheme(
    primary = accentBlue,
    onPrimary = textPrimary,
    secondary = accentOrange,
    onSecondary = textPrimary,
    background = background,
    onBackground = textPrimary,
    surface = surface,
    onSurface = textPrimary,
    outline = border
)

@Composable
fun TourneyKZRUTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = DarkColorScheme,
        content = content
    )
}
