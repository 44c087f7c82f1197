/*
 * Wraps a nullable success flag and a payment list that defaults to empty.
 */
package com.brarono.app.models

data class PaymentsResponse(
    val success: Boolean?,
    val payments: List<Payment> = emptyList()
)
