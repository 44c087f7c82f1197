/*
 * Holds a payment call's result; only success lacks a default, so payment, confirmation URL,
 * message and error may be absent.
 */
package com.brarono.app.models

data class PaymentResponse(
    val success: Boolean?,
    val payment: Payment? = null,
    val confirmation_url: String? = null,
    val message: String? = null,
    val error: String? = null
)
