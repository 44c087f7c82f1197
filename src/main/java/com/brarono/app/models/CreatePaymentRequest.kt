/*
 * Groups the tournament id, amount, currency and method for creating a payment.
 */
package com.brarono.app.models

data class CreatePaymentRequest(
    val tournament_id: String,
    val amount: Double,
    val currency: String,
    val method: String
)
