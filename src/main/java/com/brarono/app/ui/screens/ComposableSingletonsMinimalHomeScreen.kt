package com.brarono.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Shared composable lambdas used by the minimal home screen. */
internal object ComposableSingletonsMinimalHomeScreen {
  /**
   * No color is given, so the Text takes the content color of the enclosing component.
   */
  internal val logoutLabel: @Composable RowScope.() -> Unit = {
    Text("\u0412\u044b\u0439\u0442\u0438")
  }
}
