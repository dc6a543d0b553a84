/*
 * Sorts each raw server reply by its status code and reports the outcome on the paired
 * ClientServerXComplited subject as a StatusResponse. On 200 the body is parsed by the matching
 * Processing function into a Model field, for endpoints that have one, and then success is
 * emitted. On -1 a fixed message about the server not responding is emitted. On 401 a new token is
 * requested with the stored login and password, and nothing is emitted. On 400 and on any other
 * code the raw body becomes the failure message; only the token handler gives 403 its own message.
 * Stored data survives a failed reply except currentUser, which is set to null.
 */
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
import com.fenranex.Processing.StatusResponse
import com.fenranex.Processing.ClientServerAddContractByLastPayment
import com.fenranex.Processing.ClientServerAddContractByLastPaymentComplited
import com.fenranex.Processing.ClientServerAddContractByMeterNumber
import com.fenranex.Processing.ClientServerAddContractByMeterNumberComplited
import com.fenranex.Processing.ClientServerCalculateCabinet
import com.fenranex.Processing.ClientServerCalculateCabinetComplited
import com.fenranex.Processing.ClientServerConfirmPhoneNumber
import com.fenranex.Processing.ClientServerConfirmPhoneNumberComplited
import com.fenranex.Processing.ClientServerCreatePayment
import com.fenranex.Processing.ClientServerCreatePaymentComplited
import com.fenranex.Processing.ClientServerCurrentUser
import com.fenranex.Processing.ClientServerCurrentUserComplited
import com.fenranex.Processing.ClientServerDeleteContractByUser
import com.fenranex.Processing.ClientServerDeleteContractByUserComplited
import com.fenranex.Processing.ClientServerDeleteMeterValuesCabinet
import com.fenranex.Processing.ClientServerDeleteMeterValuesCabinetComplited
import com.fenranex.Processing.ClientServerGetBalance
import com.fenranex.Processing.ClientServerGetBalanceComplited
import com.fenranex.Processing.ClientServerGetContractStatus
import com.fenranex.Processing.ClientServerGetContractStatusComplited
import com.fenranex.Processing.ClientServerGetContractsByUser
import com.fenranex.Processing.ClientServerGetContractsByUserComplited
import com.fenranex.Processing.ClientServerGetDebts
import com.fenranex.Processing.ClientServerGetDebtsComplited
import com.fenranex.Processing.ClientServerGetLastMeterValues
import com.fenranex.Processing.ClientServerGetLastMeterValuesComplited
import com.fenranex.Processing.ClientServerGetMeterTariffs
import com.fenranex.Processing.ClientServerGetMeterTariffsComplited
import com.fenranex.Processing.ClientServerGetMeterValuesCabinet
import com.fenranex.Processing.ClientServerGetMeterValuesCabinetComplited
import com.fenranex.Processing.ClientServerGetPaymentInfo
import com.fenranex.Processing.ClientServerGetPaymentInfoComplited
import com.fenranex.Processing.ClientServerGetPayments
import com.fenranex.Processing.ClientServerGetPaymentsComplited
import com.fenranex.Processing.ClientServerGetPups
import com.fenranex.Processing.ClientServerGetPupsComplited
import com.fenranex.Processing.ClientServerGetToken
import com.fenranex.Processing.ClientServerGetTokenComplited
import com.fenranex.Processing.ClientServerInsertMeterValuesCabinet
import com.fenranex.Processing.ClientServerInsertMeterValuesCabinetComplited
import com.fenranex.Processing.ClientServerPortmoneSuccess
import com.fenranex.Processing.ClientServerPortmoneSuccessComplited
import com.fenranex.Processing.ClientServerSendConfirmSMS
import com.fenranex.Processing.ClientServerSendConfirmSMSComplited
import com.fenranex.Processing.ClientServerSignUp
import com.fenranex.Processing.ClientServerSignUpComplited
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
 * Turns every raw ResponseObject from the ClientServerX subjects into a StatusResponse on the
 * matching ClientServerXComplited subject. On success the parsed data goes into the shared Model
 * fields. All subscriptions are made in init and their Disposables are dropped, so they last as
 * long as the subjects do. Each new instance adds another full set of handlers, and with two
 * instances every response is handled twice.
 */
class ViewModel {
    /**
     * Typed as List<String>, so code using this property sees a read-only view of the five entries
     * even though the object behind it is a MutableList. Nothing in init reads or changes it.
     */
    var list: List<String> = mutableListOf("Alpha", "Beta", "Gamma", "Delta", "Epsilon")
    /**
     * A PublishSubject keeps no last value, so a subscriber gets only the Ints pushed after it
     * subscribes. Nothing in init emits to it or subscribes to it.
     */
    var number: PublishSubject<Int> = PublishSubject.create()

    init {
        // Logged once per construction at debug level under the shared Model TAG. Counting these
        // lines in the log tells how many sets of handlers are attached to the subjects.
        Log.d(TAG,"INIT ViewModel")

        // Each handler runs on whichever thread calls onNext on its ClientServerX subject. The
        // Complited onNext inside it reaches that subject's subscribers on the same thread before
        // the handler returns, because PublishSubject switches no threads. The same holds for the
        // Model writes.
        ClientServerGetToken
            .subscribe({
                // Only an onNext consumer is given. If a parser throws, the observer
                // is disposed and the error goes to RxJavaPlugins, so later responses on this
                // subject are no longer handled.
                val jsonData = it
                // Success means exactly 200. A reply with 201 or 204 does not match, reaches the
                // when below, goes to its else branch, and is reported as failure with the body as
                // message. The same test is used by every handler in init.
                if (jsonData.statusCode == 200 ) {
                    // Записываем полученное значение токена
                    token = getToken(jsonData.responseString)
                    // token was assigned on the line above, before this event. A subscriber that
                    // starts its next request as soon as it sees success will therefore already
                    // use the new token.
                    ClientServerGetTokenComplited.onNext(StatusResponse(true, jsonData.statusCode, "Authorized - succesful"))
                } else {
                    // Branches match exact values. Here 403 gets the fixed wrong-login message,
                    // while 500 goes to else and becomes StatusResponse(false, 500, body).
                    when (jsonData.statusCode) {
                        -1 -> {
                            // -1 is not an HTTP status. For it the body is ignored and a fixed
                            // message about the server not responding is used, the same text in
                            // every handler.
                            ClientServerGetTokenComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                        }
                        403 -> {
                            // Only this handler checks 403. In every other handler a 403 reaches
                            // else, and its raw body becomes the message.
                            ClientServerGetTokenComplited.onNext(StatusResponse(false, jsonData.statusCode, "Невірно вказаний логін або пароль"))
                        }
                        400 -> {
                            // The body text is forwarded as the message unchanged, so whatever the
                            // server returned for the bad request is what subscribers show or log.
                            ClientServerGetTokenComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                        // Токен время жизни истек
                        401 -> {
                            // A 401 on the token request itself requests a token again with the
                            // same login and password. ClientServerGetTokenComplited gets no event
                            // for this response.
                            GetToken(login, password, true)
                        }
                        else -> {
                            // Gives the same kind of result as the 400 branch. For example, a 502
                            // reply becomes StatusResponse(false, 502, responseString).
                            ClientServerGetTokenComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                    }
                }
            })

        ClientServerGetContractsByUser
            .subscribe({
                val jsonData = it
                // Only 200 replaces contractsByUserObjs. On any failure the list parsed from the
                // last successful reply stays in the Model.
                if (jsonData.statusCode == 200 ) {
                    // Parsing happens before the success event, so subscribers to
                    // ClientServerGetContractsByUserComplited read the new list, not the old one.
                    contractsByUserObjs = getContractsByUserObjs(jsonData.responseString)
                    // The event carries a fixed text and no contracts. Subscribers get the data by
                    // reading contractsByUserObjs, which is already set by this point.
                    ClientServerGetContractsByUserComplited.onNext(StatusResponse(true, jsonData.statusCode, "GetContractsByUser - succesful"))
                } else {
                    when (jsonData.statusCode) {
                        -1 -> {
                            ClientServerGetContractsByUserComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                        }
                        400 -> {
                            ClientServerGetContractsByUserComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                        // Токен время жизни истек
                        401 -> {
                            // Only a token request goes out here. The contracts request that got
                            // 401 is not repeated by this handler, and
                            // ClientServerGetContractsByUserComplited gets no event for this
                            // reply, so anyone waiting on it hears nothing from this reply.
                            GetToken(login, password, true)
                        }
                        else -> {
                            ClientServerGetContractsByUserComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                    }
                }
            })

        ClientServerDeleteContractByUser
            .subscribe({
                val jsonData = it
                // A successful delete does not touch contractsByUserObjs. The deleted contract
                // stays in the stored list until ClientServerGetContractsByUser answers with 200
                // again.
                if (jsonData.statusCode == 200 ) {
                    ClientServerDeleteContractByUserComplited.onNext(StatusResponse(true, jsonData.statusCode, "DeleteContractByUser - succesful"))
                } else {
                    when (jsonData.statusCode) {
                        -1 -> {
                            ClientServerDeleteContractByUserComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                        }
                        400 -> {
                            ClientServerDeleteContractByUserComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                        // Токен время жизни истек
                        401 -> {
                            GetToken(login, password, true)
                        }
                        else -> {
                            ClientServerDeleteContractByUserComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                    }
                }
            })

        ClientServerGetLastMeterValues
            .subscribe({
                val jsonData = it
                if (jsonData.statusCode == 200 ) {
                    // The whole lastMeterValuesObjs value is replaced with the parsed result, not
                    // merged into the old one. Values from an earlier reply that are missing from
                    // this body are gone after the assignment.
                    lastMeterValuesObjs = getLastMeterValuesObjs(jsonData.responseString)
                    ClientServerGetLastMeterValuesComplited.onNext(StatusResponse(true, jsonData.statusCode, "GetLastMeterValues - succesful"))
                } else {
                    when (jsonData.statusCode) {
                        -1 -> {
                            ClientServerGetLastMeterValuesComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                        }
                        400 -> {
                            ClientServerGetLastMeterValuesComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                        // Токен время жизни истек
                        401 -> {
                            GetToken(login, password, true)
                        }
                        else -> {
                            ClientServerGetLastMeterValuesComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                    }
                }
            })

        ClientServerGetContractStatus
            .subscribe({
                val jsonData = it
                if (jsonData.statusCode == 200 ) {
                    // contractStatus is overwritten only on 200. After a -1 or 400 reply,
                    // subscribers that read it still see the status from the last successful
                    // reply.
                    contractStatus = getContractStatus(jsonData.responseString)
                    ClientServerGetContractStatusComplited.onNext(StatusResponse(true, jsonData.statusCode, "GetContractStatus - succesful"))
                } else {
                    when (jsonData.statusCode) {
                        -1 -> {
                            ClientServerGetContractStatusComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                        }
                        400 -> {
                            ClientServerGetContractStatusComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                        // Токен время жизни истек
                        401 -> {
                            GetToken(login, password, true)
                        }
                        else -> {
                            ClientServerGetContractStatusComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                    }
                }
            })

        ClientServerGetBalance
            .subscribe({
                val jsonData = it
                if (jsonData.statusCode == 200 ) {
                    // Example: a 404 reply skips this line, emits StatusResponse(false, 404,
                    // body), and leaves balance at the value from the previous 200 reply.
                    balance = getBalance(jsonData.responseString)
                    ClientServerGetBalanceComplited.onNext(StatusResponse(true, jsonData.statusCode, "GetBalance - succesful"))
                } else {
                    when (jsonData.statusCode) {
                        -1 -> {
                            ClientServerGetBalanceComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                        }
                        400 -> {
                            ClientServerGetBalanceComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                        // Токен время жизни истек
                        401 -> {
                            GetToken(login, password, true)
                        }
                        else -> {
                            ClientServerGetBalanceComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                    }
                }
            })

        // The success event carries no data from the body. Stored meter values are updated only
        // when ClientServerGetMeterValuesCabinet or ClientServerGetLastMeterValues answers.
        ClientServerInsertMeterValuesCabinet
            .subscribe({
                val jsonData = it
                if (jsonData.statusCode == 200 ) {
                    // Only the outcome is reported. meterValuesCabinetObjs and lastMeterValuesObjs
                    // stay exactly as they were.
                    ClientServerInsertMeterValuesCabinetComplited.onNext(StatusResponse(true, jsonData.statusCode, "InsertMeterValues - succesful"))
                } else {
                    when (jsonData.statusCode) {
                        -1 -> {
                            ClientServerInsertMeterValuesCabinetComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                        }
                        400 -> {
                            ClientServerInsertMeterValuesCabinetComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                        // Токен время жизни истек
                        401 -> {
                            GetToken(login, password, true)
                        }
                        else -> {
                            ClientServerInsertMeterValuesCabinetComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                    }
                }
            })

        ClientServerCalculateCabinet
            .subscribe({
                val jsonData = it
                if (jsonData.statusCode == 200 ) {
                    // The reply body is not read, and no Model field is written. Subscribers learn
                    // only whether the server answered 200.
                    ClientServerCalculateCabinetComplited.onNext(StatusResponse(true, jsonData.statusCode, "CalculateCabinet - succesful"))
                } else {
                    when (jsonData.statusCode) {
                        -1 -> {
                            ClientServerCalculateCabinetComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                        }
                        400 -> {
                            ClientServerCalculateCabinetComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                        // Токен время жизни истек
                        401 -> {
                            GetToken(login, password, true)
                        }
                        else -> {
                            ClientServerCalculateCabinetComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                    }
                }
            })

        ClientServerGetMeterValuesCabinet
            .subscribe({
                val jsonData = it
                if (jsonData.statusCode == 200 ) {
                    // The parsed list replaces meterValuesCabinetObjs before success is emitted,
                    // so subscribers reacting to the event read the new entries.
                    meterValuesCabinetObjs = getMeterValuesCabinetObjs(jsonData.responseString)
                    ClientServerGetMeterValuesCabinetComplited.onNext(StatusResponse(true, jsonData.statusCode, "GetMeterValuesCabinet - succesful"))
                } else {
                    when (jsonData.statusCode) {
                        -1 -> {
                            ClientServerGetMeterValuesCabinetComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                        }
                        400 -> {
                            ClientServerGetMeterValuesCabinetComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                        // Токен время жизни истек
                        401 -> {
                            GetToken(login, password, true)
                        }
                        else -> {
                            ClientServerGetMeterValuesCabinetComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                    }
                }
            })

        ClientServerDeleteMeterValuesCabinet
            .subscribe({
                val jsonData = it
                if (jsonData.statusCode == 200 ) {
                    // A successful delete leaves meterValuesCabinetObjs unchanged. The removed
                    // entry stays there until ClientServerGetMeterValuesCabinet answers with 200
                    // again.
                    ClientServerDeleteMeterValuesCabinetComplited.onNext(StatusResponse(true, jsonData.statusCode, "DeleteMeterValuesCabinet - succesful"))
                } else {
                    when (jsonData.statusCode) {
                        -1 -> {
                            ClientServerDeleteMeterValuesCabinetComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                        }
                        400 -> {
                            ClientServerDeleteMeterValuesCabinetComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                        // Токен время жизни истек
                        401 -> {
                            GetToken(login, password, true)
                        }
                        else -> {
                            ClientServerDeleteMeterValuesCabinetComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                    }
                }
            })

        ClientServerGetPups
            .subscribe({
                val jsonData = it
                if (jsonData.statusCode == 200 ) {
                    // The body is parsed by getOrganizationsObjs, and the result goes into
                    // organizationsPups. Only 200 replaces it.
                    organizationsPups = getOrganizationsObjs(jsonData.responseString)
                    ClientServerGetPupsComplited.onNext(StatusResponse(true, jsonData.statusCode, "GetPups - succesful"))
                } else {
                    when (jsonData.statusCode) {
                        -1 -> {
                            ClientServerGetPupsComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                        }
                        400 -> {
                            ClientServerGetPupsComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                        // As in the other handlers, 401 requests a new token and emits nothing on
                        // ClientServerGetPupsComplited.
                        401 -> {
                            GetToken(login, password, true)
                        }
                        else -> {
                            ClientServerGetPupsComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                    }
                }
            })

        // The body of a successful response is not read. contractsByUserObjs changes only when
        // ClientServerGetContractsByUser answers.
        ClientServerAddContractByMeterNumber
            .subscribe({
                val jsonData = it
                if (jsonData.statusCode == 200 ) {
                    ClientServerAddContractByMeterNumberComplited.onNext(StatusResponse(true, jsonData.statusCode, "AddContractByMeterNumber - succesful"))
                } else {
                    when (jsonData.statusCode) {
                        -1 -> {
                            ClientServerAddContractByMeterNumberComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                        }
                        400 -> {
                            ClientServerAddContractByMeterNumberComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                        // Токен время жизни истек
                        401 -> {
                            GetToken(login, password, true)
                        }
                        else -> {
                            ClientServerAddContractByMeterNumberComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                    }
                }
            })

        ClientServerAddContractByLastPayment
            .subscribe({
                val jsonData = it
                if (jsonData.statusCode == 200 ) {
                    // As with adding by meter number, the body is not read and contractsByUserObjs
                    // is not refreshed. The new contract appears in the Model only after a later
                    // ClientServerGetContractsByUser reply.
                    ClientServerAddContractByLastPaymentComplited.onNext(StatusResponse(true, jsonData.statusCode, "AddContractByLastPayment - succesful"))
                } else {
                    when (jsonData.statusCode) {
                        -1 -> {
                            ClientServerAddContractByLastPaymentComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                        }
                        400 -> {
                            ClientServerAddContractByLastPaymentComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                        // Токен время жизни истек
                        401 -> {
                            GetToken(login, password, true)
                        }
                        else -> {
                            ClientServerAddContractByLastPaymentComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                    }
                }
            })

        ClientServerGetPayments
            .subscribe({
                val jsonData = it
                if (jsonData.statusCode == 200 ) {
                    // payments is replaced as a whole on 200. On failure the list from the
                    // previous successful reply stays readable.
                    payments = getPaymentsObjs(jsonData.responseString)
                    ClientServerGetPaymentsComplited.onNext(StatusResponse(true, jsonData.statusCode, "GetPayments - succesful"))
                } else {
                    when (jsonData.statusCode) {
                        -1 -> {
                            ClientServerGetPaymentsComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                        }
                        400 -> {
                            ClientServerGetPaymentsComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                        // Токен время жизни истек
                        401 -> {
                            GetToken(login, password, true)
                        }
                        else -> {
                            ClientServerGetPaymentsComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                    }
                }
            })

        ClientServerGetPaymentInfo
            .subscribe({
                val jsonData = it
                if (jsonData.statusCode == 200 ) {
                    // paymentInfoObj holds a single parsed object, replaced on each 200 reply to
                    // this subject.
                    paymentInfoObj = getPaymentInfoObjs(jsonData.responseString)
                    ClientServerGetPaymentInfoComplited.onNext(StatusResponse(true, jsonData.statusCode, "GetPayments - succesful"))
                } else {
                    when (jsonData.statusCode) {
                        -1 -> {
                            ClientServerGetPaymentInfoComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                        }
                        400 -> {
                            ClientServerGetPaymentInfoComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                        // Токен время жизни истек
                        401 -> {
                            GetToken(login, password, true)
                        }
                        else -> {
                            ClientServerGetPaymentInfoComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                    }
                }
            })

        ClientServerCreatePayment
            .subscribe({
                val jsonData = it
                if (jsonData.statusCode == 200 ) {
                    // shopOrderNumber is parsed from the body and stored before success is
                    // emitted. A subscriber acting on this event can read the new number right
                    // away. A failed reply leaves the earlier number in place.
                    shopOrderNumber = getShopOrderNumber(jsonData.responseString)
                    ClientServerCreatePaymentComplited.onNext(StatusResponse(true, jsonData.statusCode, "CreatePayment - succesful"))
                } else {
                    when (jsonData.statusCode) {
                        -1 -> {
                            ClientServerCreatePaymentComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                        }
                        400 -> {
                            ClientServerCreatePaymentComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                        // Токен время жизни истек
                        401 -> {
                            GetToken(login, password, true)
                        }
                        else -> {
                            ClientServerCreatePaymentComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                    }
                }
            })

        ClientServerPortmoneSuccess
            .subscribe({
                val jsonData = it
                // Only a 200 reply triggers the contracts refresh below. Each 200 reply on this
                // subject starts one more GetContractsByUser call.
                if (jsonData.statusCode == 200 ) {
                    // Повторно запрашиваем договоры пользователя
                    GetContractsByUser()
                    // Success is emitted right after GetContractsByUser() is called. The new
                    // contracts are reported through the ClientServerGetContractsByUser handler,
                    // not through this event.
                    ClientServerPortmoneSuccessComplited.onNext(StatusResponse(true, jsonData.statusCode, "PortmoneSuccess - succesful"))
                } else {
                    // Failure branches do not call GetContractsByUser, so the stored contracts
                    // stay as they were after a failed reply here.
                    when (jsonData.statusCode) {
                        -1 -> {
                            ClientServerPortmoneSuccessComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                        }
                        400 -> {
                            ClientServerPortmoneSuccessComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                        // Токен время жизни истек
                        401 -> {
                            GetToken(login, password, true)
                        }
                        else -> {
                            ClientServerPortmoneSuccessComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                    }
                }
            })

        ClientServerGetMeterTariffs
            .subscribe({
                val jsonData = it
                if (jsonData.statusCode == 200 ) {
                    // tariffsObjs is filled from getTariffs only on 200. A failure keeps the
                    // tariffs from the last successful reply.
                    tariffsObjs = getTariffs(jsonData.responseString)
                    ClientServerGetMeterTariffsComplited.onNext(StatusResponse(true, jsonData.statusCode, "GetTariffs - succesful"))
                } else {
                    when (jsonData.statusCode) {
                        -1 -> {
                            ClientServerGetMeterTariffsComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                        }
                        400 -> {
                            ClientServerGetMeterTariffsComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                        // Токен время жизни истек
                        401 -> {
                            GetToken(login, password, true)
                        }
                        else -> {
                            ClientServerGetMeterTariffsComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                    }
                }
            })

    // Although indented less, this call sits inside the init block, like the handlers around it.
    // It is attached when the object is built, in the same order as the rest.
    ClientServerGetDebts
        .subscribe({
            val jsonData = it
            if (jsonData.statusCode == 200 ) {
                // debtObjs is replaced by the parsed debts before the success event, so
                // subscribers read the new values.
                debtObjs = getDebts(jsonData.responseString)
                ClientServerGetDebtsComplited.onNext(StatusResponse(true, jsonData.statusCode, "GetDebts - succesful"))
            } else {
                when (jsonData.statusCode) {
                    -1 -> {
                        ClientServerGetDebtsComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                    }
                    400 -> {
                        ClientServerGetDebtsComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                    }
                    // Токен время жизни истек
                    401 -> {
                        GetToken(login, password, true)
                    }
                    else -> {
                        ClientServerGetDebtsComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                    }
                }
            }
        })

        ClientServerSignUp
            .subscribe({
                val jsonData = it
                if (jsonData.statusCode == 200 ) {
                    // Nothing from the sign-up reply is stored. token changes only in the
                    // ClientServerGetToken handler, so a caller needs a token reply before making
                    // authorized requests.
                    ClientServerSignUpComplited.onNext(StatusResponse(true, jsonData.statusCode, "SignUp - succesful"))
                } else {
                    when (jsonData.statusCode) {
                        -1 -> {
                            ClientServerSignUpComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                        }
                        400 -> {
                            ClientServerSignUpComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                        // Токен время жизни истек
                        401 -> {
                            // GetToken is called with whatever login and password the Model holds
                            // at this moment. This handler does not set them.
                            GetToken(login, password, true)
                        }
                        else -> {
                            ClientServerSignUpComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                    }
                }
            })

        // Of all the handlers here, only this one clears stored data when a request fails.
        ClientServerCurrentUser
            .subscribe({
                val jsonData = it
                if (jsonData.statusCode == 200 ) {
                    // currentUser is replaced with the parsed user before success is emitted.
                    currentUser = getCurrentUser(jsonData.responseString)
                    ClientServerCurrentUserComplited.onNext(StatusResponse(true, jsonData.statusCode, "CurrentUser - succesful"))
                } else {
                    // Если запрос не успешен, то данные пользователя из объекта убираем
                    currentUser = null
                    // currentUser was already set to null above, so on 401 it stays null while the
                    // new token is requested, and ClientServerCurrentUserComplited gets no event
                    // for this reply.
                    when (jsonData.statusCode) {
                        -1 -> {
                            ClientServerCurrentUserComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                        }
                        400 -> {
                            ClientServerCurrentUserComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                        // Токен время жизни истек
                        401 -> {
                            GetToken(login, password, true)
                        }
                        else -> {
                            ClientServerCurrentUserComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                    }
                }
            })

        ClientServerConfirmPhoneNumber
            .subscribe ({
                val jsonData = it
                if (jsonData.statusCode == 200 ) {
                    // Success does not re-read the user. currentUser keeps the object parsed
                    // earlier until ClientServerCurrentUser answers again.
                    ClientServerConfirmPhoneNumberComplited.onNext(StatusResponse(true, jsonData.statusCode, "ConfirmPhoneNumber - succesful"))
                } else {
                    // currentUser stays, so the activation screen can send another code.
                    when (jsonData.statusCode) {
                        -1 -> {
                            ClientServerConfirmPhoneNumberComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                        }
                        400 -> {
                            ClientServerConfirmPhoneNumberComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                        // Токен время жизни истек
                        401 -> {
                            GetToken(login, password, true)
                        }
                        else -> {
                            ClientServerConfirmPhoneNumberComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                        }
                    }
                }
            })

    // Also indented less, but still inside init. It is the last handler attached, so it runs under
    // the same rules as the others.
    ClientServerSendConfirmSMS
        .subscribe({
            val jsonData = it
            if (jsonData.statusCode == 200 ) {
                // The event only reports that the server answered 200. No Model field is written,
                // and the body is not read.
                ClientServerSendConfirmSMSComplited.onNext(StatusResponse(true, jsonData.statusCode, "SendConfirmSMS - succesful"))
            } else {
                when (jsonData.statusCode) {
                    -1 -> {
                        ClientServerSendConfirmSMSComplited.onNext(StatusResponse(false, jsonData.statusCode, "Сервер не відповідає, спробуйте пізніше..."))
                    }
                    400 -> {
                        ClientServerSendConfirmSMSComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                    }
                    // Токен время жизни истек
                    401 -> {
                        GetToken(login, password, true)
                    }
                    else -> {
                        ClientServerSendConfirmSMSComplited.onNext(StatusResponse(false, jsonData.statusCode, jsonData.responseString))
                    }
                }
            }
        })
    }
}
