package com.brarono.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.StabilityInferred
import com.brarono.app.ui.theme.accentBlue
import com.brarono.app.ui.theme.accentOrange
import com.brarono.app.ui.theme.textSecondary

/**
 * Only lambda-8 and lambda-9 take no receiver; the rest need a RowScope slot.
 */
@StabilityInferred(parameters = 0)
object `ComposableSingletons$AdminUsersScreenKt` {
  internal val `lambda-1`: @Composable RowScope.() -> Unit = { Text(text = "Закрыть", color = textSecondary) }

  internal val `lambda-4`: @Composable RowScope.() -> Unit = { Text(text = "Сохранить", color = accentBlue) }

  /**
   * Same text and colour as lambda-7, but a separate instance, so editing one leaves the other
   * unchanged.
   */
  internal val `lambda-5`: @Composable RowScope.() -> Unit = { Text(text = "Отмена", color = textSecondary) }

  internal val `lambda-6`: @Composable RowScope.() -> Unit = { Text(text = "Выдать", color = accentOrange) }

  internal val `lambda-7`: @Composable RowScope.() -> Unit = { Text(text = "Отмена", color = textSecondary) }

  internal val `lambda-8`: @Composable () -> Unit = { Text(text = "Название награды", color = textSecondary) }

  internal val `lambda-9`: @Composable () -> Unit = { Text(text = "Описание", color = textSecondary) }
}
