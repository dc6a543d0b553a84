package com.fenranex.Model

import java.util.Date

class MeterValuesCabinetObj {
	/**
	 * An immutable meter value entry with its id, insert date, value date and isProcessed and
	 * canBeDeleted flags. It uses the same cabinetId and accToNastrId keys as LastMeterValuesObj.
	 * Both Date fields are mutable and held by reference.
	 */
	constructor(meterValueId: Int, valueInsertDate: Date, isProcessed: Boolean, canBeDeleted: Boolean, valueDescription: String, cabinetId: Int, accToNastrId: Int, value: Int, valueDate: Date) {
		this.meterValueId = meterValueId;
		this.valueInsertDate = valueInsertDate;
		this.isProcessed = isProcessed;
		this.canBeDeleted = canBeDeleted;
		this.valueDescription = valueDescription;
		this.cabinetId = cabinetId;
		this.accToNastrId = accToNastrId;
		this.value = value;
		this.valueDate = valueDate;
	}

	val meterValueId: Int
	val valueInsertDate: Date
	val isProcessed: Boolean
	val canBeDeleted: Boolean
	val valueDescription: String
	val cabinetId: Int
	val accToNastrId: Int
	val value: Int
	val valueDate: Date
}
