package com.brarono.app.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brarono.app.ui.theme.textSecondary

internal val ComposableSingletonsHomeScreenKt.lambda10: @Composable() LazyItemScope.() -> Unit
    get() = @Composable {
        // Leaves an 8dp gap between this footer and the item above it.
        androidx.compose.foundation.layout.Spacer(Modifier.height(8.dp))
        // The version is a plain literal, so it does not follow the build's version settings.
        Text("Brarono · версия 1.3.3",
            modifier = Modifier.fillMaxWidth(), color = textSecondary, fontSize = 11.sp)
    }
