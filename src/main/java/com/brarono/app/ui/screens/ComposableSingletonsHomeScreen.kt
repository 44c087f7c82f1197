package com.brarono.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.brarono.app.ui.theme.textPrimary
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Icon
import com.brarono.app.ui.theme.warning
import androidx.compose.material.icons.filled.Refresh
import com.brarono.app.ui.theme.textSecondary
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.filled.Chat

/**
 * Общие composable-лямбды главного экрана.
 */
internal object ComposableSingletonsHomeScreen

/**
 * Home screen title: the app name, bold, 20sp, in the primary text colour.
 */
internal val ComposableSingletonsHomeScreen.title: @Composable () -> Unit
    get() = {
        Text("Brarono", color = textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    }

internal val ComposableSingletonsHomeScreen.notificationsIcon: @Composable () -> Unit
    get() = @Composable {
            // Notifications icon in the warning tint; screen readers announce "Уведомления".
            Icon(Icons.Default.Notifications, "Уведомления", tint = warning)
    }

internal val ComposableSingletonsHomeScreen.refreshIcon: @Composable () -> Unit
    get() = @Composable {
           // Same description and tint as the bracket screen's refresh icon; change both together.
           Icon(Icons.Default.Refresh, "Обновить", tint = textSecondary)
    }

internal val ComposableSingletonsHomeScreen.upcomingHeader: @Composable() LazyItemScope.() -> Unit
    get() = @Composable {
            // Header for upcoming tournaments; both trailing SectionTitle arguments are null.
            SectionTitle("Ближайшие турниры", null, null)
    }

internal val ComposableSingletonsHomeScreen.newsHeader: @Composable() LazyItemScope.() -> Unit
    get() = @Composable {
            // Header for the news section; both trailing SectionTitle arguments are null.
            SectionTitle("Новости и уведомления", null, null)
    }

internal val ComposableSingletonsHomeScreen.noNotificationsText: @Composable() LazyItemScope.() -> Unit
    get() = @Composable {
            // Lazy-list item with placeholder text for when there are no notifications yet, in
            // 12sp secondary colour.
            Text("Пока нет уведомлений — здесь появятся анонсы турниров и ответы администрации.", color = textSecondary, fontSize = 12.sp)
    }

internal val ComposableSingletonsHomeScreen.versionFooter: @Composable() LazyItemScope.() -> Unit
    get() = @Composable {
        // Leaves an 8dp gap between this footer and the item above it.
        Spacer(Modifier.height(8.dp))
        // The version is a plain literal, so it does not follow the build's version settings.
        Text("Brarono · версия 1.3.3",
            modifier = Modifier.fillMaxWidth(), color = textSecondary, fontSize = 11.sp)
    }

internal val ComposableSingletonsHomeScreen.discordButtonContent: @Composable() RowScope.() -> Unit
    get() = @Composable {
                    // No content description because the icon is decorative; the label beside it
                    // gives screen readers the meaning.
                    Icon(Icons.Default.Chat, null, Modifier.size(16.dp))
                    // An 8dp gap separates the icon from the label.
                    Spacer(Modifier.width(8.dp)); Text("Discord сервер", fontSize = 13.sp)
    }
