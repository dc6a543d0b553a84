/*
 * An immutable record for one cabinet and one period, identified by cabinetId and periodId, with a
 * period value and long name, several Double amounts, an Int count and an optional values string.
 */
package com.fenranex.Model

class DebtObj {

    /**
     * Nine of the fourteen parameters are Double and are passed by position, so swapping two of
     * them still compiles and silently stores the wrong amounts.
     */
    constructor(cabinetId: Int, periodId: Int, periodValue: String, periodLongName: String, saldoN: Double, saldoK: Double, kolEner: Int, narahAuto: Double, narahHand: Double, recAll: Double, paymAll: Double, subsAll: Double, recPsAll: Double, values: String?) {

        this.cabinetId = cabinetId
        this.periodId = periodId
        this.periodValue = periodValue
        this.periodLongName = periodLongName
        this.saldoN = saldoN
        this.saldoK = saldoK
        this.kolEner = kolEner
        this.narahAuto = narahAuto
        this.narahHand = narahHand
        this.recAll = recAll
        this.paymAll = paymAll
        this.subsAll = subsAll
        this.recPsAll = recPsAll
        this.values = values
    }

    val cabinetId: Int
    val periodId: Int
    val periodValue: String
    val periodLongName: String
    val saldoN: Double
    val saldoK: Double
    val kolEner: Int
    val narahAuto: Double
    val narahHand: Double
    val recAll: Double
    val paymAll: Double
    val subsAll: Double
    val recPsAll: Double
    /**
     * The only nullable field, so readers must handle null here.
     */
    val values: String?
}
