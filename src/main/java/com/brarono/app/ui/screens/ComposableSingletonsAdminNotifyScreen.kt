/*
 * Provides fixed composables for the admin broadcast screen's top bar: a title and a back arrow.
 * Both are created once with the object and capture no state.
 */
package com.brarono.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.brarono.app.ui.theme.textPrimary

/**
 * Composable-лямбды экрана рассылки администратора без захвата состояния: заголовок
 * и навигационная стрелка.
 */
internal object ComposableSingletonsAdminNotifyScreen {
    /**
     * Title text in textPrimary, with no receiver.
     */
    internal val title: @Composable() (() -> Unit) = {
        Text("Рассылка", color = textPrimary)
    }

    /**
     * Back arrow with an accessibility description.
     */
    internal val backIcon: @Composable() (() -> Unit) = {
        Icon(Icons.Default.ArrowBack, contentDescription = "Назад", tint = textPrimary)
    }
}
