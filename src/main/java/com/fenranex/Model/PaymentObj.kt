package com.fenranex.Model

import java.util.Date

/**
 * Read-only payment record in which every field is required.
 */
class PaymentObj constructor(
        val id: Int, //Идентификатор записи
        val payDate: Date, //Дата оплаты
        val payedAmount: Double, //Сумма оплаты
        val serviceDescription: String, //Описание услуги
        val statusDescription: String //Описание статуса
)
