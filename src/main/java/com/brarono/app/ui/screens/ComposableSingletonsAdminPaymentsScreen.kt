/*
 * Supplies stateless top-bar pieces for the admin payments screen: a title, a back arrow and a
 * refresh icon. Each lambda is created once with the object and reused on every composition.
 */
package com.brarono.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.brarono.app.ui.theme.textPrimary
import com.brarono.app.ui.theme.textSecondary

/**
 * Composable-лямбды экрана оплат администратора без захвата состояния: заголовок,
 * навигационная стрелка и значок обновления.
 */
internal object ComposableSingletonsAdminPaymentsScreen {
    /**
     * Title in textPrimary.
     */
    internal val title: @Composable() (() -> Unit) = {
        Text("Оплаты", color = textPrimary)
    }

    /**
     * Back arrow tinted textPrimary, matching the title.
     */
    internal val backIcon: @Composable() (() -> Unit) = {
        Icon(Icons.Default.ArrowBack, contentDescription = "Назад", tint = textPrimary)
    }

    /**
     * Refresh icon in textSecondary, dimmer than the back arrow. It draws only the icon, and any
     * refresh action belongs to the button that wraps it.
     */
    internal val refreshIcon: @Composable() (() -> Unit) = {
        Icon(Icons.Default.Refresh, contentDescription = "Обновить", tint = textSecondary)
    }
}
