package com.brarono.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Button labels of the update prompt.
internal object ComposableSingletonsUpdateCheckerKt {
    /**
     * As object properties, both label lambdas are created once and reused.
     */
    val `lambda-1`: @Composable RowScope.() -> Unit = {
        Text("Скачать")
    }

    val `lambda-2`: @Composable RowScope.() -> Unit = {
        Text("Позже")
    }
}
