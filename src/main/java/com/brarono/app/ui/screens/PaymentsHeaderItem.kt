/*
 * Draws the payments section title in a lazy list, followed by the current number of payments in
 * parentheses.
 */
package com.brarono.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.brarono.app.models.Payment
import com.brarono.app.ui.theme.textPrimary

internal class PaymentsHeaderItem(private val payments: MutableState<List<Payment>>) {
  @Composable
  operator fun invoke(itemScope: LazyItemScope) {
    // Reading payments.value here ties the header to that state, so the count follows list
    // changes; an empty list shows (0).
    Text("Оплаты (${payments.value.size})", color = textPrimary, fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold)
  }
}
