package com.brarono.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.brarono.app.ui.theme.warning

internal val ComposableSingletonsHomeScreenKt.lambda2: @Composable () -> Unit
    get() = @Composable {
            // Notifications icon in the warning tint; screen readers announce "Уведомления".
            Icon(Icons.Default.Notifications, "Уведомления", tint = warning)
    }
