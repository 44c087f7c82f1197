package com.brarono.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal val ComposableSingletonsHomeScreenKt.lambda4: @Composable() LazyItemScope.() -> Unit
    get() = @Composable {
            // Header for upcoming tournaments; both trailing SectionTitle arguments are null.
            com.brarono.app.ui.screens.SectionTitle("Ближайшие турниры", null, null)
    }
