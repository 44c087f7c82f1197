package com.brarono.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.brarono.app.models.Payment
import com.brarono.app.ui.theme.textPrimary

internal class PaymentButtonLabel(
    private val paymentPaid: Boolean,
    private val myPayment: MutableState<Payment?>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(
            text = when {
                paymentPaid -> "Оплачено"
                // Reading the state here makes the label recompose when a payment appears.
                myPayment.value != null -> "Открыть платёж"
                else -> "Оплатить"
            },
            color = textPrimary
        )
    }
}
