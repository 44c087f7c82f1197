package com.brarono.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal val ComposableSingletonsHomeScreenKt.lambda11: @Composable() RowScope.() -> Unit
    get() = @Composable {
                    // No content description because the icon is decorative; the label beside it
                    // gives screen readers the meaning.
                    Icon(Icons.Default.Chat, null, Modifier.size(16.dp))
                    // An 8dp gap separates the icon from the label.
                    Spacer(Modifier.width(8.dp)); Text("Discord сервер", fontSize = 13.sp)
    }
