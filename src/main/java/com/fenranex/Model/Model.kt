/*
 * Holds the app's shared mutable state as package-level properties: session credentials, the
 * selected contract with its meter readings and balance, payment progress, tariffs, debts and
 * preference flags. Any code can read or overwrite them directly, with no locking or change
 * notice.
 */
package com.fenranex.Model

import com.fenranex.ViewModel.ViewModel
import ua.com.fenranex.Processing.PreferencesHelper

val TAG = "myLogTag"
var viewModel: ViewModel = ViewModel()
var token: String = ""
var login: String = ""
var password: String = ""
var versionOfProgramm: String = "unknown"

var contractsByUserObjs: ArrayList<ContractsByUserObj> = ArrayList()
var selectedContractsByUser: ContractsByUserObj? = null
var lastMeterValuesObjs: ArrayList<LastMeterValuesObj> = ArrayList()
var contractStatus: String = ""
var balance: Double = 0.0

var meterValuesCabinetObjs = ArrayList<MeterValuesCabinetObj>()
var rbtnZoneId = 0

var organizationsPups: ArrayList<PupsObj> = ArrayList()
var payments: ArrayList<PaymentObj> = ArrayList()
var paymentInfoObj: PaymentInfoObj? = null
/**
 * Starts at OFF; the payment flow's progress is tracked by reassigning this value.
 */
var portmoneStatus: PortmoneStatus = PortmoneStatus.OFF
var shopOrderNumber: String = ""
var paymentAmount: Double = 1.0

var tariffsObjs: ArrayList<TariffObj> = ArrayList()
var debtObjs: ArrayList<DebtObj> = ArrayList()

/**
 * Stays null until assigned, so each use must handle null.
 */
var preferencesHelper: PreferencesHelper? = null
var marketStatus: Boolean = false
var enabledShowRateMarket: Boolean = false
var currentUser: CurrentUserObj? = null
var isCreatedNewAccount: Boolean = false
