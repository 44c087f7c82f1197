/*
 * Maps a lazy list index to the content type of the payment at that index.
 */
package com.brarono.app.ui.screens

import com.brarono.app.models.Payment

class PaymentItemContentType(
    private val contentType: (Payment) -> Any?,
    private val items: List<Payment>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
