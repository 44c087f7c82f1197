/*
 * Picks the payment button's text from the paid flag and the current payment state.
 */
package com.brarono.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.brarono.app.models.Payment
import com.brarono.app.ui.theme.textPrimary

@Composable
internal fun PaymentButtonLabel(
    paymentPaid: Boolean,
    myPayment: MutableState<Payment?>
) {
    Text(
        text = when {
            paymentPaid -> "Оплачено"
            myPayment.value != null -> "Открыть платёж"
            else -> "Оплатить"
        },
        color = textPrimary
    )
}
