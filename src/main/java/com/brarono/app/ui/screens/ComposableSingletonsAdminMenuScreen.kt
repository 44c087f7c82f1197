/*
 * Holds stateless composable lambdas for the admin menu's tournament cleanup dialog and its back
 * arrow. Each value is built once, when the object is first used, so every caller gets the same
 * lambda instance. Colors come only from the theme values error, textPrimary and textSecondary.
 */
package com.brarono.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.brarono.app.ui.theme.error
import com.brarono.app.ui.theme.textPrimary
import com.brarono.app.ui.theme.textSecondary

/**
 * Composable-лямбды экрана меню администратора без захвата состояния: кнопки и тексты
 * диалога очистки турниров и навигационная стрелка.
 */
internal object ComposableSingletonsAdminMenuScreen {
    /**
     * Confirm label of the cleanup dialog.
     */
    internal val cleanupConfirmLabel: @Composable() (RowScope.() -> Unit) = {
        Text("Очистить", color = error)
    }

    /**
     * Cancel label in textSecondary rather than error. Like the confirm label, it takes a RowScope
     * receiver, so both fit the same button content slot.
     */
    internal val cleanupCancelLabel: @Composable() (RowScope.() -> Unit) = {
        Text("Отмена", color = textSecondary)
    }

    /**
     * Dialog title with no receiver, unlike the two button labels.
     */
    internal val cleanupDialogTitle: @Composable() (() -> Unit) = {
        Text("Очистить старые турниры?", color = textPrimary)
    }

    /**
     * Body text at 12 sp in the secondary color. This lambda only renders the warning and performs
     * no deletion itself.
     */
    internal val cleanupDialogText: @Composable() (() -> Unit) = {
        Text(
            "Будут удалены завершённые и отменённые турниры старше двух часов вместе с "
                + "заявками и оплатами. Действие необратимо.",
            color = textSecondary,
            fontSize = 12.sp,
        )
    }

    /**
     * Back arrow tinted textPrimary, with a contentDescription so screen readers announce it.
     */
    internal val backIcon: @Composable() (() -> Unit) = {
        Icon(Icons.Default.ArrowBack, contentDescription = "Назад", tint = textPrimary)
    }
}
