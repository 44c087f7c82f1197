/*
 * Describes one payment for a tournament, with amount, currency, method, status and provider
 * details; provider_payment_id and confirmed_at are nullable, and account_id and tournament_title
 * default to null.
 */
package com.brarono.app.models

data class Payment(
    val id: String,
    val user_id: String,
    val tournament_id: String,
    val amount: Double,
    val currency: String,
    val method: String,
    val status: String,
    val provider: String,
    val provider_payment_id: String?,
    val instructions: String,
    val created_at: Long,
    val confirmed_at: Long?,
    val account_id: String? = null,
    val tournament_title: String? = null
)
