package com.fenranex.ViewModel

import android.util.Log
import com.fenranex.Model.TAG
import com.fenranex.Model.balance
import com.fenranex.Model.contractStatus
import com.fenranex.Model.contractsByUserObjs
import com.fenranex.Model.currentUser
import com.fenranex.Model.debtObjs
import com.fenranex.Model.lastMeterValuesObjs
import com.fenranex.Model.login
import com.fenranex.Model.meterValuesCabinetObjs
import com.fenranex.Model.organizationsPups
import com.fenranex.Model.password
import com.fenranex.Model.paymentInfoObj
import com.fenranex.Model.payments
import com.fenranex.Model.shopOrderNumber
import com.fenranex.Model.tariffsObjs
import com.fenranex.Model.token
import com.fenranex.Processing.GetContractsByUser
import com.fenranex.Processing.GetToken
import com.fenranex.Processing.ResponseObject
import com.fenranex.Processing.StatusResponse
import com.fenranex.Processing.clientServerAddContractByLastPayment
import com.fenranex.Processing.clientServerAddContractByLastPaymentComplited
import com.fenranex.Processing.clientServerAddContractByMeterNumber
import com.fenranex.Processing.clientServerAddContractByMeterNumberComplited
import com.fenranex.Processing.clientServerCalculateCabinet
import com.fenranex.Processing.clientServerCalculateCabinetComplited
import com.fenranex.Processing.clientServerConfirmPhoneNumber
import com.fenranex.Processing.clientServerConfirmPhoneNumberComplited
import com.fenranex.Processing.clientServerCreatePayment
import com.fenranex.Processing.clientServerCreatePaymentComplited
import com.fenranex.Processing.clientServerCurrentUser
import com.fenranex.Processing.clientServerCurrentUserComplited
import com.fenranex.Processing.clientServerDeleteContractByUser
import com.fenranex.Processing.clientServerDeleteContractByUserComplited
import com.fenranex.Processing.clientServerDeleteMeterValuesCabinet
import com.fenranex.Processing.clientServerDeleteMeterValuesCabinetComplited
import com.fenranex.Processing.clientServerGetBalance
import com.fenranex.Processing.clientServerGetBalanceComplited
import com.fenranex.Processing.clientServerGetContractStatus
import com.fenranex.Processing.clientServerGetContractStatusComplited
import com.fenranex.Processing.clientServerGetContractsByUser
import com.fenranex.Processing.clientServerGetContractsByUserComplited
import com.fenranex.Processing.clientServerGetDebts
import com.fenranex.Processing.clientServerGetDebtsComplited
import com.fenranex.Processing.clientServerGetLastMeterValues
import com.fenranex.Processing.clientServerGetLastMeterValuesComplited
import com.fenranex.Processing.clientServerGetMeterTariffs
import com.fenranex.Processing.clientServerGetMeterTariffsComplited
import com.fenranex.Processing.clientServerGetMeterValuesCabinet
import com.fenranex.Processing.clientServerGetMeterValuesCabinetComplited
import com.fenranex.Processing.clientServerGetPaymentInfo
import com.fenranex.Processing.clientServerGetPaymentInfoComplited
import com.fenranex.Processing.clientServerGetPayments
import com.fenranex.Processing.clientServerGetPaymentsComplited
import com.fenranex.Processing.clientServerGetPups
import com.fenranex.Processing.clientServerGetPupsComplited
import com.fenranex.Processing.clientServerGetToken
import com.fenranex.Processing.clientServerGetTokenComplited
import com.fenranex.Processing.clientServerInsertMeterValuesCabinet
import com.fenranex.Processing.clientServerInsertMeterValuesCabinetComplited
import com.fenranex.Processing.clientServerPortmoneSuccess
import com.fenranex.Processing.clientServerPortmoneSuccessComplited
import com.fenranex.Processing.clientServerSendConfirmSMS
import com.fenranex.Processing.clientServerSendConfirmSMSComplited
import com.fenranex.Processing.clientServerSignUp
import com.fenranex.Processing.clientServerSignUpComplited
import com.fenranex.Processing.getBalance
import com.fenranex.Processing.getContractStatus
import com.fenranex.Processing.getContractsByUserObjs
import com.fenranex.Processing.getCurrentUser
import com.fenranex.Processing.getDebts
import com.fenranex.Processing.getLastMeterValuesObjs
import com.fenranex.Processing.getMeterValuesCabinetObjs
import com.fenranex.Processing.getOrganizationsObjs
import com.fenranex.Processing.getPaymentInfoObjs
import com.fenranex.Processing.getPaymentsObjs
import com.fenranex.Processing.getShopOrderNumber
import com.fenranex.Processing.getTariffs
import com.fenranex.Processing.getToken
import io.reactivex.subjects.PublishSubject

/**
 * Turns every raw ResponseObject from the clientServerX subjects into a StatusResponse on the
 * matching clientServerXComplited subject. On success the parsed data goes into the shared Model
 * fields. All subscriptions are made in init and their Disposables are dropped, so they last as
 * long as the subjects do. Each new instance adds another full set of handlers, and with two
 * instances every response is handled twice.
 */
class ViewModel {
    var list: List<String> = mutableListOf("Alpha", "Beta", "Gamma", "Delta", "Epsilon")
    /**
     * A PublishSubject replays nothing, so a value emitted before someone subscribes is lost to
     * that subscriber.
     */
    var number: PublishSubject<Int> = PublishSubject.create()

    init {
        Log.d(TAG,"INIT ViewModel")

        // Every handler below follows the same scheme. 200 stores the parsed data, if any, then
        // emits success. -1 emits a fixed "server not responding" text. 400 and other codes pass
        // the server text through. 401 requests a new token and emits nothing on the Complited
        // subject.
        clientServerGetToken
            .subscribe({
                // Only an onNext consumer is given. If this cast or a parser throws, the observer
                // is disposed and the error goes to RxJavaPlugins, so later responses on this
                // subject are no longer handled.
                val jsonData = it as ResponseObject
                if (jsonData.statusCode == 200 ) {
                    // Записываем полученное значение токена
                    token = getToken(jsonData.responseString)
                    // token is assigned before success is emitted, so a listener that reacts to
                    // success can already use it.
                    clientServerGetTokenComplited.onNext(StatusResponse(true, jsonData.statusCode, "Authorized - succesful"))
                } else {
                    // Only the token request maps 403 to a wrong login or password message. In the
                    // other handlers 403 falls into the else branch with the server text.
                    when (jsonData.statusCode) {
                        -1 -> {
                            clientServerGetTokenComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                        }
                        403 -> {
                            clientServerGetTokenComplited.onNext(StatusResponse(false, jsonData.statusCode, "Невірно вказаний логін або пароль"))
                        }
                        400 -> {
                            clientServerGetTokenComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                        // Токен время жизни истек
                        401 -> {
                            // A 401 on the token request itself requests a token again with the
                            // same login and password. clientServerGetTokenComplited gets no event
                            // for this response.
                            GetToken(login, password, true)
                        }
                        else -> {
                            clientServerGetTokenComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                    }
                }
            })

        // contractsByUserObjs is replaced only on 200. On any failure the previously stored list
        // stays as it was.
        clientServerGetContractsByUser
            .subscribe({
                val jsonData = it as ResponseObject
                if (jsonData.statusCode == 200 ) {
                    // Parsing happens before the success event, so subscribers to
                    // clientServerGetContractsByUserComplited read the new list, not the old one.
                    contractsByUserObjs = getContractsByUserObjs(jsonData.responseString)
                    clientServerGetContractsByUserComplited.onNext(StatusResponse(true, jsonData.statusCode, "GetContractsByUser - succesful"))
                } else {
                    when (jsonData.statusCode) {
                        -1 -> {
                            clientServerGetContractsByUserComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                        }
                        400 -> {
                            clientServerGetContractsByUserComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                        // Токен время жизни истек
                        401 -> {
                            // The request that got 401 is not repeated here. Its Complited subject
                            // gets no event, so a caller waiting on it sees nothing until it asks
                            // again.
                            GetToken(login, password, true)
                        }
                        else -> {
                            clientServerGetContractsByUserComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                    }
                }
            })

        // The response body is not parsed on success. Any list held in the Model, such as
        // contractsByUserObjs, is not changed here.
        clientServerDeleteContractByUser
            .subscribe({
                val jsonData = it as ResponseObject
                if (jsonData.statusCode == 200 ) {
                    clientServerDeleteContractByUserComplited.onNext(StatusResponse(true, jsonData.statusCode, "DeleteContractByUser - succesful"))
                } else {
                    when (jsonData.statusCode) {
                        -1 -> {
                            clientServerDeleteContractByUserComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                        }
                        400 -> {
                            clientServerDeleteContractByUserComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                        // Токен время жизни истек
                        401 -> {
                            GetToken(login, password, true)
                        }
                        else -> {
                            clientServerDeleteContractByUserComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                    }
                }
            })

        // lastMeterValuesObjs is overwritten only on 200. A failed request keeps the earlier
        // values.
        clientServerGetLastMeterValues
            .subscribe({
                val jsonData = it as ResponseObject
                if (jsonData.statusCode == 200 ) {
                    lastMeterValuesObjs = getLastMeterValuesObjs(jsonData.responseString)
                    clientServerGetLastMeterValuesComplited.onNext(StatusResponse(true, jsonData.statusCode, "GetLastMeterValues - succesful"))
                } else {
                    when (jsonData.statusCode) {
                        -1 -> {
                            clientServerGetLastMeterValuesComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                        }
                        400 -> {
                            clientServerGetLastMeterValuesComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                        // Токен время жизни истек
                        401 -> {
                            GetToken(login, password, true)
                        }
                        else -> {
                            clientServerGetLastMeterValuesComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                    }
                }
            })

        // contractStatus is set only when the status code is 200.
        clientServerGetContractStatus
            .subscribe({
                val jsonData = it as ResponseObject
                if (jsonData.statusCode == 200 ) {
                    contractStatus = getContractStatus(jsonData.responseString)
                    clientServerGetContractStatusComplited.onNext(StatusResponse(true, jsonData.statusCode, "GetContractStatus - succesful"))
                } else {
                    when (jsonData.statusCode) {
                        -1 -> {
                            clientServerGetContractStatusComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                        }
                        400 -> {
                            clientServerGetContractStatusComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                        // Токен время жизни истек
                        401 -> {
                            GetToken(login, password, true)
                        }
                        else -> {
                            clientServerGetContractStatusComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                    }
                }
            })

        // balance is set only on 200. With -1 or an error code, the last stored balance stays.
        clientServerGetBalance
            .subscribe({
                val jsonData = it as ResponseObject
                if (jsonData.statusCode == 200 ) {
                    balance = getBalance(jsonData.responseString)
                    clientServerGetBalanceComplited.onNext(StatusResponse(true, jsonData.statusCode, "GetBalance - succesful"))
                } else {
                    when (jsonData.statusCode) {
                        -1 -> {
                            clientServerGetBalanceComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                        }
                        400 -> {
                            clientServerGetBalanceComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                        // Токен время жизни истек
                        401 -> {
                            GetToken(login, password, true)
                        }
                        else -> {
                            clientServerGetBalanceComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                    }
                }
            })

        // The success event carries no data from the body. Stored meter values are updated only
        // when clientServerGetMeterValuesCabinet or clientServerGetLastMeterValues answers.
        clientServerInsertMeterValuesCabinet
            .subscribe({
                val jsonData = it as ResponseObject
                if (jsonData.statusCode == 200 ) {
                    clientServerInsertMeterValuesCabinetComplited.onNext(StatusResponse(true, jsonData.statusCode, "InsertMeterValues - succesful"))
                } else {
                    when (jsonData.statusCode) {
                        -1 -> {
                            clientServerInsertMeterValuesCabinetComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                        }
                        400 -> {
                            clientServerInsertMeterValuesCabinetComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                        // Токен время жизни истек
                        401 -> {
                            GetToken(login, password, true)
                        }
                        else -> {
                            clientServerInsertMeterValuesCabinetComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                    }
                }
            })

        // The body of a successful response is not read. Only the status code decides the event.
        clientServerCalculateCabinet
            .subscribe({
                val jsonData = it as ResponseObject
                if (jsonData.statusCode == 200 ) {
                    clientServerCalculateCabinetComplited.onNext(StatusResponse(true, jsonData.statusCode, "CalculateCabinet - succesful"))
                } else {
                    when (jsonData.statusCode) {
                        -1 -> {
                            clientServerCalculateCabinetComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                        }
                        400 -> {
                            clientServerCalculateCabinetComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                        // Токен время жизни истек
                        401 -> {
                            GetToken(login, password, true)
                        }
                        else -> {
                            clientServerCalculateCabinetComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                    }
                }
            })

        // meterValuesCabinetObjs is replaced on 200 and kept on any other code.
        clientServerGetMeterValuesCabinet
            .subscribe({
                val jsonData = it as ResponseObject
                if (jsonData.statusCode == 200 ) {
                    meterValuesCabinetObjs = getMeterValuesCabinetObjs(jsonData.responseString)
                    clientServerGetMeterValuesCabinetComplited.onNext(StatusResponse(true, jsonData.statusCode, "GetMeterValuesCabinet - succesful"))
                } else {
                    when (jsonData.statusCode) {
                        -1 -> {
                            clientServerGetMeterValuesCabinetComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                        }
                        400 -> {
                            clientServerGetMeterValuesCabinetComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                        // Токен время жизни истек
                        401 -> {
                            GetToken(login, password, true)
                        }
                        else -> {
                            clientServerGetMeterValuesCabinetComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                    }
                }
            })

        // A successful delete does not touch meterValuesCabinetObjs. The stored list changes only
        // when it is fetched again.
        clientServerDeleteMeterValuesCabinet
            .subscribe({
                val jsonData = it as ResponseObject
                if (jsonData.statusCode == 200 ) {
                    clientServerDeleteMeterValuesCabinetComplited.onNext(StatusResponse(true, jsonData.statusCode, "DeleteMeterValuesCabinet - succesful"))
                } else {
                    when (jsonData.statusCode) {
                        -1 -> {
                            clientServerDeleteMeterValuesCabinetComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                        }
                        400 -> {
                            clientServerDeleteMeterValuesCabinetComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                        // Токен время жизни истек
                        401 -> {
                            GetToken(login, password, true)
                        }
                        else -> {
                            clientServerDeleteMeterValuesCabinetComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                    }
                }
            })

        // organizationsPups is filled from getOrganizationsObjs only on 200.
        clientServerGetPups
            .subscribe({
                val jsonData = it as ResponseObject
                if (jsonData.statusCode == 200 ) {
                    organizationsPups = getOrganizationsObjs(jsonData.responseString)
                    clientServerGetPupsComplited.onNext(StatusResponse(true, jsonData.statusCode, "GetPups - succesful"))
                } else {
                    when (jsonData.statusCode) {
                        -1 -> {
                            clientServerGetPupsComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                        }
                        400 -> {
                            clientServerGetPupsComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                        // As in the other handlers, 401 requests a new token and emits nothing on
                        // clientServerGetPupsComplited.
                        401 -> {
                            GetToken(login, password, true)
                        }
                        else -> {
                            clientServerGetPupsComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                    }
                }
            })

        // The body of a successful response is not read. contractsByUserObjs changes only when
        // clientServerGetContractsByUser answers.
        clientServerAddContractByMeterNumber
            .subscribe({
                val jsonData = it as ResponseObject
                if (jsonData.statusCode == 200 ) {
                    clientServerAddContractByMeterNumberComplited.onNext(StatusResponse(true, jsonData.statusCode, "AddContractByMeterNumber - succesful"))
                } else {
                    when (jsonData.statusCode) {
                        -1 -> {
                            clientServerAddContractByMeterNumberComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                        }
                        400 -> {
                            clientServerAddContractByMeterNumberComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                        // Токен время жизни истек
                        401 -> {
                            GetToken(login, password, true)
                        }
                        else -> {
                            clientServerAddContractByMeterNumberComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                    }
                }
            })

        // Same handling as adding by meter number. Only the status code matters on success.
        clientServerAddContractByLastPayment
            .subscribe({
                val jsonData = it as ResponseObject
                if (jsonData.statusCode == 200 ) {
                    clientServerAddContractByLastPaymentComplited.onNext(StatusResponse(true, jsonData.statusCode, "AddContractByLastPayment - succesful"))
                } else {
                    when (jsonData.statusCode) {
                        -1 -> {
                            clientServerAddContractByLastPaymentComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                        }
                        400 -> {
                            clientServerAddContractByLastPaymentComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                        // Токен время жизни истек
                        401 -> {
                            GetToken(login, password, true)
                        }
                        else -> {
                            clientServerAddContractByLastPaymentComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                    }
                }
            })

        // payments is replaced only on 200. Failures leave the previous list.
        clientServerGetPayments
            .subscribe({
                val jsonData = it as ResponseObject
                if (jsonData.statusCode == 200 ) {
                    payments = getPaymentsObjs(jsonData.responseString)
                    clientServerGetPaymentsComplited.onNext(StatusResponse(true, jsonData.statusCode, "GetPayments - succesful"))
                } else {
                    when (jsonData.statusCode) {
                        -1 -> {
                            clientServerGetPaymentsComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                        }
                        400 -> {
                            clientServerGetPaymentsComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                        // Токен время жизни истек
                        401 -> {
                            GetToken(login, password, true)
                        }
                        else -> {
                            clientServerGetPaymentsComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                    }
                }
            })

        // paymentInfoObj is set from the body only when the status code is 200.
        clientServerGetPaymentInfo
            .subscribe({
                val jsonData = it as ResponseObject
                if (jsonData.statusCode == 200 ) {
                    paymentInfoObj = getPaymentInfoObjs(jsonData.responseString)
                    clientServerGetPaymentInfoComplited.onNext(StatusResponse(true, jsonData.statusCode, "GetPayments - succesful"))
                } else {
                    when (jsonData.statusCode) {
                        -1 -> {
                            clientServerGetPaymentInfoComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                        }
                        400 -> {
                            clientServerGetPaymentInfoComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                        // Токен время жизни истек
                        401 -> {
                            GetToken(login, password, true)
                        }
                        else -> {
                            clientServerGetPaymentInfoComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                    }
                }
            })

        // shopOrderNumber is stored before success is emitted, so the success listener can read
        // it.
        clientServerCreatePayment
            .subscribe({
                val jsonData = it as ResponseObject
                if (jsonData.statusCode == 200 ) {
                    // On any failure shopOrderNumber is left as it was.
                    shopOrderNumber = getShopOrderNumber(jsonData.responseString)
                    clientServerCreatePaymentComplited.onNext(StatusResponse(true, jsonData.statusCode, "CreatePayment - succesful"))
                } else {
                    when (jsonData.statusCode) {
                        -1 -> {
                            clientServerCreatePaymentComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                        }
                        400 -> {
                            clientServerCreatePaymentComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                        // Токен время жизни истек
                        401 -> {
                            GetToken(login, password, true)
                        }
                        else -> {
                            clientServerCreatePaymentComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                    }
                }
            })

        // The body of a successful response is not read. Success only triggers a fresh contracts
        // request.
        clientServerPortmoneSuccess
            .subscribe({
                val jsonData = it as ResponseObject
                if (jsonData.statusCode == 200 ) {
                    // Повторно запрашиваем договоры пользователя
                    GetContractsByUser()
                    // Success is emitted right after GetContractsByUser() is called. The new
                    // contracts are reported through the clientServerGetContractsByUser handler,
                    // not through this event.
                    clientServerPortmoneSuccessComplited.onNext(StatusResponse(true, jsonData.statusCode, "PortmoneSuccess - succesful"))
                } else {
                    when (jsonData.statusCode) {
                        -1 -> {
                            clientServerPortmoneSuccessComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                        }
                        400 -> {
                            clientServerPortmoneSuccessComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                        // Токен время жизни истек
                        401 -> {
                            GetToken(login, password, true)
                        }
                        else -> {
                            clientServerPortmoneSuccessComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                    }
                }
            })

        // tariffsObjs is replaced only on 200.
        clientServerGetMeterTariffs
            .subscribe({
                val jsonData = it as ResponseObject
                if (jsonData.statusCode == 200 ) {
                    tariffsObjs = getTariffs(jsonData.responseString)
                    clientServerGetMeterTariffsComplited.onNext(StatusResponse(true, jsonData.statusCode, "GetTariffs - succesful"))
                } else {
                    when (jsonData.statusCode) {
                        -1 -> {
                            clientServerGetMeterTariffsComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                        }
                        400 -> {
                            clientServerGetMeterTariffsComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                        // Токен время жизни истек
                        401 -> {
                            GetToken(login, password, true)
                        }
                        else -> {
                            clientServerGetMeterTariffsComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                    }
                }
            })

    // debtObjs is set from getDebts only on 200. With -1 or an error code, the previous value
    // stays.
    clientServerGetDebts
        .subscribe({
            val jsonData = it as ResponseObject
            if (jsonData.statusCode == 200 ) {
                debtObjs = getDebts(jsonData.responseString)
                clientServerGetDebtsComplited.onNext(StatusResponse(true, jsonData.statusCode, "GetDebts - succesful"))
            } else {
                when (jsonData.statusCode) {
                    -1 -> {
                        clientServerGetDebtsComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                    }
                    400 -> {
                        clientServerGetDebtsComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                    }
                    // Токен время жизни истек
                    401 -> {
                        GetToken(login, password, true)
                    }
                    else -> {
                        clientServerGetDebtsComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                    }
                }
            }
        })

        // This uses the same 401 path as the rest, which requests a token with the current login
        // and password.
        clientServerSignUp
            .subscribe({
                val jsonData = it as ResponseObject
                if (jsonData.statusCode == 200 ) {
                    clientServerSignUpComplited.onNext(StatusResponse(true, jsonData.statusCode, "SignUp - succesful"))
                } else {
                    when (jsonData.statusCode) {
                        -1 -> {
                            clientServerSignUpComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                        }
                        400 -> {
                            clientServerSignUpComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                        // Токен время жизни истек
                        401 -> {
                            GetToken(login, password, true)
                        }
                        else -> {
                            clientServerSignUpComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                    }
                }
            })

        // Of all the handlers here, only this one, together with clientServerConfirmPhoneNumber,
        // clears stored data when a request fails.
        clientServerCurrentUser
            .subscribe({
                val jsonData = it as ResponseObject
                if (jsonData.statusCode == 200 ) {
                    val tmpResult = jsonData.responseString
                    currentUser = getCurrentUser(jsonData.responseString)
                    clientServerCurrentUserComplited.onNext(StatusResponse(true, jsonData.statusCode, "CurrentUser - succesful"))
                } else {
                    // Если запрос не успешен, то данные пользователя из объекта убираем
                    currentUser = null
                    // currentUser has already been cleared for every non-200 code, including -1
                    // and 401. A no-response result or an expired token also logs the user data
                    // out.
                    when (jsonData.statusCode) {
                        -1 -> {
                            clientServerCurrentUserComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                        }
                        400 -> {
                            clientServerCurrentUserComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                        // Токен время жизни истек
                        401 -> {
                            GetToken(login, password, true)
                        }
                        else -> {
                            clientServerCurrentUserComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                    }
                }
            })

        clientServerConfirmPhoneNumber
            .subscribe ({
                val jsonData = it as ResponseObject
                if (jsonData.statusCode == 200 ) {
                    clientServerConfirmPhoneNumberComplited.onNext(StatusResponse(true, jsonData.statusCode, "ConfirmPhoneNumber - succesful"))
                } else {
                    // A failed phone confirmation also clears currentUser, whatever the status
                    // code.
                    currentUser = null
                    when (jsonData.statusCode) {
                        -1 -> {
                            clientServerConfirmPhoneNumberComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                        }
                        400 -> {
                            clientServerConfirmPhoneNumberComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                        // Токен время жизни истек
                        401 -> {
                            GetToken(login, password, true)
                        }
                        else -> {
                            clientServerConfirmPhoneNumberComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                    }
                }
            })

    // Only 200 is handled here. For any other code, including -1 and 401,
    // clientServerSendConfirmSMSComplited gets no event and no new token is requested.
    clientServerSendConfirmSMS
        .subscribe({
            val jsonData = it as ResponseObject
            if (jsonData.statusCode == 200 ) {
                // The body of a successful response is not read.
                clientServerSendConfirmSMSComplited.onNext(StatusResponse(true, jsonData.statusCode, "SendConfirmSMS - succesful"))
            }
        })
    }
}
