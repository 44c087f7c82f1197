package com.brarono.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Roles not set here, such as tertiary, keep the Material 3 dark defaults.
 */
private val DarkColorScheme = darkColorScheme(
    primary = AccentBlue,
    onPrimary = TextPrimary,
    secondary = AccentOrange,
    onSecondary = TextPrimary,
    background = Background,
    onBackground = TextPrimary,
    surface = Surface,
    onSurface = TextPrimary,
    outline = Border
)

@Composable
fun TourneyKZRUTheme(content: @Composable () -> Unit) {
    // Always dark, whatever the system light/dark setting.
    MaterialTheme(
        colorScheme = DarkColorScheme,
        content = content
    )
}
