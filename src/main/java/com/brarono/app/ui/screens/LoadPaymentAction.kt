/*
 * Wraps a payment-screen load as a no-argument function object. It captures the scope, context,
 * tournament id and the screen's states, and hands them to paymentScreenLoad on each call.
 */
package com.brarono.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.brarono.app.models.Payment
import kotlinx.coroutines.CoroutineScope

class LoadPaymentAction(
    private val scope: CoroutineScope,
    private val isLoadingState: MutableState<Boolean>,
    private val context: Context,
    private val tournamentId: String,
    private val amountTextState: MutableState<String>,
    private val currencyState: MutableState<String>,
    private val paymentState: MutableState<Payment?>,
    private val methodState: MutableState<String>,
    private val errorTextState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // The states themselves are passed, not their values, so paymentScreenLoad can write
        // results into state the screen reads.
        paymentScreenLoad(
            scope,
            isLoadingState,
            context,
            tournamentId,
            amountTextState,
            currencyState,
            paymentState,
            methodState,
            errorTextState
        )
    }
}
