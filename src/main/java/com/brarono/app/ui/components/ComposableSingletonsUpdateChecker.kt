/*
 * Holds two Text lambdas as object-level values, so every caller shares the same composable
 * instances for those button contents.
 */
package com.brarono.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Button labels of the update prompt.
internal object ComposableSingletonsUpdateChecker {
    val downloadLabel: @Composable RowScope.() -> Unit = {
        Text("Скачать")
    }

    val laterLabel: @Composable RowScope.() -> Unit = {
        Text("Позже")
    }
}
