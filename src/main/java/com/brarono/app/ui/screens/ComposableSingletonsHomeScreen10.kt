package com.brarono.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal val ComposableSingletonsHomeScreenKt.lambda8: @Composable() LazyItemScope.() -> Unit
    get() = @Composable {
            // Header for the news section; both trailing SectionTitle arguments are null.
            com.brarono.app.ui.screens.SectionTitle("Новости и уведомления", null, null)
    }
