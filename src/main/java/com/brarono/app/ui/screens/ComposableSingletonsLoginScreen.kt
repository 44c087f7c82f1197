/*
 * Keeps the login screen's fixed labels for the server save and cancel actions, the server field,
 * its placeholder and the registration link as stored composable lambdas. The three with a
 * RowScope receiver can only go into slots that supply a RowScope. The two without a receiver fit
 * plain composable slots, such as a text field's label and placeholder.
 */
package com.brarono.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.brarono.app.ui.theme.accentBlue
import com.brarono.app.ui.theme.accentOrange
import com.brarono.app.ui.theme.textPrimary
import com.brarono.app.ui.theme.textSecondary

/** Shared composable lambdas used by the login screen. */
internal object ComposableSingletonsLoginScreen {
  /**
   * Drawn in accentBlue, which sets it apart from the cancel label below, drawn in textSecondary.
   */
  internal val serverSaveLabel: @Composable RowScope.() -> Unit = {
    Text("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c", color = accentBlue)
  }

  internal val serverCancelLabel: @Composable RowScope.() -> Unit = {
    Text("\u041e\u0442\u043c\u0435\u043d\u0430", color = textSecondary)
  }

  /**
   * The label uses textPrimary and the placeholder uses textSecondary, so the two can be told
   * apart when both are shown.
   */
  internal val serverFieldLabel: @Composable () -> Unit = {
    Text(
        "\u0421\u0435\u0440\u0432\u0435\u0440 \u0442\u0443\u0440\u043d\u0438\u0440\u043e\u0432",
        color = textPrimary)
  }

  // Placeholder text for the server address field
  internal val serverFieldPlaceholder: @Composable () -> Unit = {
    Text("https://...", color = textSecondary)
  }

  /**
   * Uses accentOrange, a colour no other label in this object uses.
   */
  internal val registerLinkLabel: @Composable RowScope.() -> Unit = {
    Text(
        "\u041d\u0435\u0442 \u0430\u043a\u043a\u0430\u0443\u043d\u0442\u0430? \u0420\u0435\u0433\u0438\u0441\u0442\u0440\u0430\u0446\u0438\u044f",
        color = accentOrange)
  }
}
