/*
 * Immutable details of the subscriber a payment is for, carried inside PaymentInfoObj.
 */
package com.fenranex.Model

class PaymentAbonentObj constructor(
        val cabinetId: Int,
        val abonentOrganizationHistoryId: Int,
        val contractNumber: String,
        val address: String,
        val ownerName: String,
        val operatorOrganizationName: String,
        val supplierOrganizationName: String
)
