/*
 * Provides a title and a back-arrow icon as stored composable lambdas, created once and ready for
 * slot parameters, both colored with textPrimary.
 */
package com.brarono.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.brarono.app.ui.theme.textPrimary

object ComposableSingletonsAdminTournamentsListScreen {
  internal val title: @Composable () -> Unit = { Text(text = "Управление турнирами", color = textPrimary) }

  /**
   * Unlike the confirm-button icon, this one carries a contentDescription because no text sits
   * beside it for accessibility services to announce.
   */
  internal val backIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.ArrowBack, contentDescription = "Назад", tint = textPrimary)
  }
}
