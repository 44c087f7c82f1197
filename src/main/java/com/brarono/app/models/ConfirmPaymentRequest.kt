/*
 * Carries only the id of the payment to confirm.
 */
package com.brarono.app.models

data class ConfirmPaymentRequest(
    val payment_id: String
)
