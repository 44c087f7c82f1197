/*
 * Holds fixed Compose content lambdas for an admin users screen: dialog button labels, text-field
 * labels, a search placeholder, toolbar icons and a ban badge. Each lambda is created once when
 * the object initialises and the same instance is reused on every recomposition. Lambdas with a
 * RowScope receiver match the content slot of Material 3 buttons, and the rest fit plain slots.
 * All colours are read from the theme.
 */
package com.brarono.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brarono.app.ui.theme.accentBlue
import com.brarono.app.ui.theme.accentOrange
import com.brarono.app.ui.theme.error
import com.brarono.app.ui.theme.textPrimary
import com.brarono.app.ui.theme.textSecondary

/**
 * As an object, its vals are initialised once on first access, and callers only read them.
 */
internal object ComposableSingletonsAdminUsersScreen {
    /**
     * The RowScope receiver lets this be passed directly as a button's content, and the
     * textSecondary colour matches the other dismiss labels.
     */
    internal val actionsCloseLabel: @Composable RowScope.() -> Unit = { Text(text = "Закрыть", color = textSecondary) }
    internal val banCancelLabel: @Composable RowScope.() -> Unit = { Text(text = "Отмена", color = textSecondary) };
    /**
     * It has no RowScope receiver, so it fits a text field's label slot rather than a button.
     */
    internal val banReasonLabel: @Composable () -> Unit = { Text(text = "Причина блокировки", color = textSecondary) };
    internal val roleSaveLabel: @Composable RowScope.() -> Unit = { Text(text = "Сохранить", color = accentBlue) }
    /**
     * Same text and colour as rewardCancelLabel, but a separate instance, so editing one leaves the other
     * unchanged.
     */
    internal val roleCancelLabel: @Composable RowScope.() -> Unit = { Text(text = "Отмена", color = textSecondary) }
    /**
     * The accentOrange colour sets the award action apart from the textSecondary cancel label next
     * to it.
     */
    internal val rewardAwardLabel: @Composable RowScope.() -> Unit = { Text(text = "Выдать", color = accentOrange) }
    internal val rewardCancelLabel: @Composable RowScope.() -> Unit = { Text(text = "Отмена", color = textSecondary) }
    internal val rewardTitleLabel: @Composable () -> Unit = { Text(text = "Название награды", color = textSecondary) }
    internal val rewardDescriptionLabel: @Composable () -> Unit = { Text(text = "Описание", color = textSecondary) }
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Назад",
            tint = textPrimary
        )
    }
    internal val refreshIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = "Обновить",
            tint = textSecondary
        )
    }
    internal val searchPlaceholder: @Composable () -> Unit = {
        Text(
            text = "Поиск по нику, ID или серверу",
            color = textSecondary,
            fontSize = 12.sp
        )
    }
    /**
     * A null contentDescription makes accessibility services treat this icon as decorative and not
     * announce it.
     */
    internal val searchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            tint = textSecondary
        )
    }
    /**
     * Only the text and its padding of 5 dp horizontal and 1 dp vertical are set here, so any
     * background or shape around the badge must come from the caller.
     */
    internal val bannedBadge: @Composable () -> Unit = {
        Text(
            text = "БАН",
            color = error,
            fontSize = 8.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 5.dp, vertical = 1.dp)
        )
    }
    internal val actionsIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.MoreVert,
            contentDescription = "Действия",
            tint = textPrimary
        )
    }
}
