/*
 * Tariff row for one meter; toLimit is nullable, so readers must handle a missing upper limit.
 */
package com.fenranex.Model

class TariffObj constructor(
        val accToNastrId: Int,
        val meterNumber: String,
        val fromLimit: Int,
        val toLimit: Int?,
        val tariffValueFromLimit: Double,
        val tariffValueToLimit: Double,
        val tariffName: String
)
