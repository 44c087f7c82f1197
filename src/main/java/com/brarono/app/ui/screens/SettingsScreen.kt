package com.brarono.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Security
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brarono.app.ui.theme.textPrimary
import com.brarono.app.ui.theme.textSecondary

val lambda1: @Composable RowScope.() -> Unit = {
    Text("Отмена", color = textSecondary)
}

val lambda2: @Composable () -> Unit = {
    Text("Данные аккаунта", color = textPrimary)
}

/**
 * Same label as lambda1, but a separate value: editing one leaves the other unchanged.
 */
val lambda3: @Composable RowScope.() -> Unit = {
    Text("Отмена", color = textSecondary)
}

val lambda4: @Composable () -> Unit = {
    Text("Смена пароля", color = textPrimary)
}

val lambda5: @Composable () -> Unit = {
    Text("Настройки", color = textPrimary, fontWeight = FontWeight.SemiBold)
}

/**
 * Screen readers announce this description, because the icon shows no text.
 */
val lambda6: @Composable () -> Unit = {
    Icon(Icons.Default.ArrowBack, "Назад", tint = textPrimary)
}

val lambda7: @Composable ColumnScope.() -> Unit = {
    SettingsRow(Icons.Default.Info, "Brarono", "Версия 1.3.3 · сборка 9") { }
    SettingsRow(Icons.Default.Security, "Конфиденциальность", "Данные используются только для турниров") { }
}

/**
 * Color.Unspecified makes the label take the surrounding content colour, which is also the icon's
 * default tint. The icon has no description because the text beside it names the action.
 */
val lambda8: @Composable RowScope.() -> Unit = {
    Icon(
        Icons.Default.Logout,
        contentDescription = null,
        modifier = Modifier.size(16.dp)
    )
    Spacer(Modifier.width(8.dp))
    Text("Выйти из аккаунта", color = Color.Unspecified, fontSize = 13.sp)
}
