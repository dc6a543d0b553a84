package com.fenranex.Model

import java.util.Date

/**
 * An immutable latest reading for a meter in a cabinet: its number, digit count, zone and
 * description. valueDate is a mutable java.util.Date held by reference, so a caller that changes
 * it later also changes this object.
 */
class LastMeterValuesObj {

    constructor(cabinetId: Int, accToNastrId: Int, value: Int, meterNumber: String, meterDigits: Int, zoneName: String, valueDescription: String, valueDate: Date) {

        this.cabinetId = cabinetId;
        this.accToNastrId = accToNastrId;
        this.value = value;
        this.meterNumber = meterNumber;
        this.meterDigits = meterDigits;
        this.zoneName = zoneName;
        this.valueDescription = valueDescription;
        this.valueDate = valueDate;
    }

    val cabinetId: Int
    val accToNastrId: Int
    val value: Int
    val meterNumber: String
    val meterDigits: Int
    val zoneName: String
    val valueDescription: String
    val valueDate: Date
}
