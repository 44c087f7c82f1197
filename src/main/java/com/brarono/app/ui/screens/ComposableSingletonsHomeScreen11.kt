package com.brarono.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.brarono.app.ui.theme.textSecondary

internal val ComposableSingletonsHomeScreenKt.lambda9: @Composable() LazyItemScope.() -> Unit
    get() = @Composable {
            // Lazy-list item with placeholder text for when there are no notifications yet, in
            // 12sp secondary colour.
            Text("Пока нет уведомлений — здесь появятся анонсы турниров и ответы администрации.", color = textSecondary, fontSize = 12.sp)
    }
