/*
 * Keeps the UltraMinimal screen as one content lambda of the navigation-graph shape, held in a
 * single object.
 */
package com.brarono.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.brarono.app.ui.screens.UltraMinimal

/**
 * Статическая composable-лямбда для пункта навигации: показывает экран UltraMinimal.
 */
object ComposableSingletonsAppNav {
    /**
     * Because this is an internal var, code in the same module can replace it, and the
     * NavBackStackEntry argument goes unused.
     */
    internal var ultraMinimalDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        UltraMinimal()
    }
}
