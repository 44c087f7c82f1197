/*
 * Creates a payment for a tournament through the API and records the outcome in the screen's
 * mutable states. A successful response with a payment stores the payment and its confirmation
 * URL. Any other response stores an error message and switches a yookassa method to manual. A
 * thrown exception stores a fixed message. Every one of these paths ends by setting the creating
 * flag to false.
 */
package com.brarono.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.brarono.app.models.CreatePaymentRequest
import com.brarono.app.models.Payment
import com.brarono.app.network.RetrofitClient

suspend fun submitPayment(
    context: Context,
    tournamentId: String,
    amount: Double,
    currencyState: MutableState<String>,
    methodState: MutableState<String>,
    paymentState: MutableState<Payment?>,
    confirmationUrlState: MutableState<String?>,
    errorTextState: MutableState<String>,
    isCreatingState: MutableState<Boolean>
) {
    try {
        val response = RetrofitClient.api(context).createPayment(
            CreatePaymentRequest(
                tournamentId,
                amount,
                paymentScreenCurrency(currencyState),
                paymentScreenMethod(methodState)
            )
        )
        val body = response.body()
        // Success needs both a successful status and a non-null payment. A successful body without
        // a payment falls into the error branch.
        if (response.isSuccessful && body?.payment != null) {
            paymentScreenSetPayment(paymentState, body.payment)
            paymentScreenSetConfirmationUrl(confirmationUrlState, body.confirmation_url)
        } else {
            // An error from the server is used when present. The fixed text covers a null body or
            // a missing error field.
            val message = body?.error ?: "Не удалось создать платёж"
            paymentScreenSetError(errorTextState, message)
            // Online payment could not be created, switch to the manual method
            if (paymentScreenMethod(methodState) == "yookassa") {
                paymentScreenSetMethod(methodState, "manual")
            }
        }
    } catch (e: Exception) {
        // Every exception gets the same fixed message, and the method is left as it was.
        paymentScreenSetError(errorTextState, "Нет связи с сервером")
    }
    paymentScreenSetCreating(isCreatingState, false)
}
