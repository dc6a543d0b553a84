/*
 * Bundles one payment request: payee, amount, description, return URLs and subscriber details.
 */
package com.fenranex.Model

class PaymentInfoObj constructor(
        val payeeId: Int,
        val amount: Double,
        val description: String,
        val successUrl: String,
        val failureUrl: String,
        val paymentAbonentObj: PaymentAbonentObj

)
