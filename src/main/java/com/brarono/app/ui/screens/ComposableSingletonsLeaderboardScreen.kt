/*
 * Holds the leaderboard screen's title text, trophy icon and refresh icon as composable lambdas
 * stored in vals of an object, so every caller gets the same lambda instance on each
 * recomposition.
 */
package com.brarono.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.brarono.app.ui.theme.textPrimary
import com.brarono.app.ui.theme.textSecondary

/** Shared composable lambdas used by the leaderboard screen. */
internal object ComposableSingletonsLeaderboardScreen {
  internal val title: @Composable () -> Unit = {
    Text("\u0420\u0435\u0439\u0442\u0438\u043B\u0433", color = textPrimary)
  }

  /**
   * A null content description marks this icon as decorative, so accessibility services skip it.
   */
  internal val titleIcon: @Composable () -> Unit = {
    Icon(Icons.Default.EmojiEvents, null, tint = textPrimary)
  }

  // Refresh action icon
  internal val refreshIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.Refresh,
        "\u041e\u0431\u043d\u043e\u0432\u0438\u0442\u044c",
        tint = textSecondary)
  }
}
