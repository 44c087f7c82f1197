package com.brarono.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.brarono.app.ui.theme.accentBlue

/**
 * Created once when the object loads, so every composition reuses this lambda instance instead of
 * allocating a new one.
 */
internal object ComposableSingletonsTournamentsScreen {
    /**
     * The RowScope receiver means this can run only where a RowScope is supplied.
     */
    val retryLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Повторить", color = accentBlue)
    }
}
