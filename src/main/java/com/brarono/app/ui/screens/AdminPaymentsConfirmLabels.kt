/*
 * Holds fixed composable lambdas with Russian-language labels for a confirm-all dialog (title,
 * dismiss and confirm text) and the content of a single payment's confirm button. Because they are
 * stored vals on an object, each lambda is created once and can be passed straight into slot
 * parameters.
 */
package com.brarono.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brarono.app.ui.theme.textPrimary

object AdminPaymentsConfirmLabels {
  internal val confirmAllTitle: @Composable () -> Unit = { Text(text = "Подтверждение ожидающих платежей") }

  internal val confirmAllDismissLabel: @Composable () -> Unit = { Text(text = "Назад") }

  internal val confirmAllLabel: @Composable () -> Unit = { Text(text = "Подтвердить всё") }

  /**
   * The RowScope receiver means this can only fill a Row-based slot such as a button's content;
   * the icon has a null contentDescription because the text beside it already names the action.
   */
  internal val confirmPaymentButtonContent: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.CheckCircle, contentDescription = null, modifier = Modifier
        .size(16.dp))
    Spacer(modifier = Modifier
        .width(6.dp))
    Text(text = "Подтвердить оплату", color = textPrimary)
  }
}
