package com.brarono.app.ui.screens

import com.brarono.app.models.Payment

// Maps a lazy list index to the key of the payment at that index.
class PaymentItemKey(
    private val key: (Payment) -> Any,
    private val items: List<Payment>,
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException when i is outside items' bounds.
     */
    override fun invoke(i: Int): Any = key(items[i])
}
