/*
 * Provides the title text and back-arrow icon for the my-tournaments screen as composable lambdas
 * held in an object, so each use reuses one stored instance.
 */
package com.brarono.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.brarono.app.ui.theme.textPrimary

/** Shared composable lambdas used by the "my tournaments" screen. */
internal object ComposableSingletonsMyTournamentsScreen {
  /**
   * Drawn in textPrimary, the same colour that tints the back icon below.
   */
  internal val title: @Composable () -> Unit = {
    Text("\u041c\u043e\u0438 \u0442\u0443\u0440\u043d\u0438\u0440\u044b", color = textPrimary)
  }

  // Back navigation icon
  internal val backIcon: @Composable () -> Unit = {
    Icon(Icons.Default.ArrowBack, "\u041d\u0430\u0437\u0430\u0434", tint = textPrimary)
  }
}
