/*
 * Client for a REST backend. Each API function builds a path by appending an id or a query string,
 * or serializes a body with a helper, then hands it to HTTPRequest with a method name and a target
 * PublishSubject. HTTPRequest prefixes server, picks the Content-Type, adds a bearer token when
 * the shared token is non-empty, and sends asynchronously with Fuel. HTTPResult then emits one
 * ResponseObject holding the status code and a message onto that subject. ClientServerIsProcessing
 * is shared by every call: it gets true when a request starts and false when any response is
 * handled. Callers must subscribe before calling, because a PublishSubject does not replay earlier
 * emissions.
 */
package com.fenranex.Processing

import android.os.Build
import android.util.Log

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.isSuccessful
import com.github.kittinunf.fuel.core.extensions.authentication
import com.github.kittinunf.result.Result
import com.fenranex.Model.LastMeterValuesObj
import com.fenranex.Model.TAG
import com.fenranex.Model.login
import com.fenranex.Model.shopOrderNumber
import com.fenranex.Model.token
import com.fenranex.Model.versionOfProgramm

import io.reactivex.subjects.PublishSubject
import org.json.JSONObject

import java.util.Date

//Адрес сервера: the system property fenranex.server points the app at another server (the stand-in on this machine)
val server: String get() = System.getProperty("fenranex.server") ?: "https://server.example"

//region PUBLISHERS
//Идет запрос
var ClientServerIsProcessing: PublishSubject<Boolean> = PublishSubject.create()
/**
 * Each request subject receives exactly one ResponseObject per call of its function, on success
 * and failure alike, so subscribers tell outcomes apart by status code. These are declared var, so
 * assigning a new subject leaves existing subscribers attached to the old one and they stop
 * receiving results.
 */
var ClientServerGetToken: PublishSubject<ResponseObject> = PublishSubject.create()
var ClientServerGetContractsByUser: PublishSubject<ResponseObject> = PublishSubject.create()
var ClientServerDeleteContractByUser: PublishSubject<ResponseObject> = PublishSubject.create()
var ClientServerGetLastMeterValues: PublishSubject<ResponseObject> = PublishSubject.create()
var ClientServerGetContractStatus: PublishSubject<ResponseObject> = PublishSubject.create()
var ClientServerGetBalance: PublishSubject<ResponseObject> = PublishSubject.create()
var ClientServerInsertMeterValuesCabinet: PublishSubject<ResponseObject> = PublishSubject.create()
var ClientServerCalculateCabinet: PublishSubject<ResponseObject> = PublishSubject.create()
var ClientServerGetMeterValuesCabinet: PublishSubject<ResponseObject> = PublishSubject.create()
var ClientServerDeleteMeterValuesCabinet: PublishSubject<ResponseObject> = PublishSubject.create()
/**
 * From here on the subjects are val and cannot be replaced.
 */
val ClientServerGetPups: PublishSubject<ResponseObject> = PublishSubject.create()
val ClientServerAddContractByMeterNumber: PublishSubject<ResponseObject> = PublishSubject.create()
val ClientServerAddContractByLastPayment: PublishSubject<ResponseObject> = PublishSubject.create()
val ClientServerGetPayments: PublishSubject<ResponseObject> = PublishSubject.create()
val ClientServerGetPaymentInfo: PublishSubject<ResponseObject> = PublishSubject.create()
val ClientServerCreatePayment: PublishSubject<ResponseObject> = PublishSubject.create()
val ClientServerPortmoneSuccess: PublishSubject<ResponseObject> = PublishSubject.create()
val ClientServerGetMeterTariffs: PublishSubject<ResponseObject> = PublishSubject.create()
val ClientServerGetDebts: PublishSubject<ResponseObject> = PublishSubject.create()
/**
 * Besides results of direct SetLog calls, this subject also receives results of the log posts that
 * HTTPResult sends on failures, so its subscribers see requests they never started.
 */
val ClientServerSetLog: PublishSubject<ResponseObject> = PublishSubject.create()
val ClientServerSignUp: PublishSubject<ResponseObject> = PublishSubject.create()
val ClientServerCurrentUser: PublishSubject<ResponseObject> = PublishSubject.create()
val ClientServerGetUserShort: PublishSubject<ResponseObject> = PublishSubject.create()
val ClientServerConfirmPhoneNumber: PublishSubject<ResponseObject> = PublishSubject.create()
val ClientServerSendConfirmSMS: PublishSubject<ResponseObject> = PublishSubject.create()

//Запрос завершен
var ClientServerGetTokenComplited: PublishSubject<StatusResponse> = PublishSubject.create()
/**
 * The completion subjects carry StatusResponse rather than ResponseObject. They pair one-for-one
 * with the request subjects above, except ClientServerSetLog, which has no completion counterpart.
 */
var ClientServerGetContractsByUserComplited: PublishSubject<StatusResponse> = PublishSubject.create()
var ClientServerDeleteContractByUserComplited: PublishSubject<StatusResponse> = PublishSubject.create()
var ClientServerGetLastMeterValuesComplited: PublishSubject<StatusResponse> = PublishSubject.create()
var ClientServerGetContractStatusComplited: PublishSubject<StatusResponse> = PublishSubject.create()
var ClientServerGetBalanceComplited: PublishSubject<StatusResponse> = PublishSubject.create()
var ClientServerInsertMeterValuesCabinetComplited: PublishSubject<StatusResponse> = PublishSubject.create()
var ClientServerCalculateCabinetComplited: PublishSubject<StatusResponse> = PublishSubject.create()
var ClientServerGetMeterValuesCabinetComplited: PublishSubject<StatusResponse> = PublishSubject.create()
var ClientServerDeleteMeterValuesCabinetComplited: PublishSubject<StatusResponse> = PublishSubject.create()
val ClientServerGetPupsComplited: PublishSubject<StatusResponse> = PublishSubject.create()
val ClientServerAddContractByMeterNumberComplited: PublishSubject<StatusResponse> = PublishSubject.create()
val ClientServerAddContractByLastPaymentComplited: PublishSubject<StatusResponse> = PublishSubject.create()
val ClientServerGetPaymentsComplited: PublishSubject<StatusResponse> = PublishSubject.create()
val ClientServerGetPaymentInfoComplited: PublishSubject<StatusResponse> = PublishSubject.create()
val ClientServerCreatePaymentComplited: PublishSubject<StatusResponse> = PublishSubject.create()
val ClientServerPortmoneSuccessComplited: PublishSubject<StatusResponse> = PublishSubject.create()
val ClientServerGetMeterTariffsComplited: PublishSubject<StatusResponse> = PublishSubject.create()
val ClientServerGetDebtsComplited: PublishSubject<StatusResponse> = PublishSubject.create()
val ClientServerSignUpComplited: PublishSubject<StatusResponse> = PublishSubject.create()
val ClientServerCurrentUserComplited: PublishSubject<StatusResponse> = PublishSubject.create()
val ClientServerGetUserShortComplited: PublishSubject<StatusResponse> = PublishSubject.create()
val ClientServerConfirmPhoneNumberComplited: PublishSubject<StatusResponse> = PublishSubject.create()
val ClientServerSendConfirmSMSComplited: PublishSubject<StatusResponse> = PublishSubject.create()
//endregion

//region AUTORIZATION
val apiGetToken = "/Token"
val apiRegisterDevice = ""
val apiRegisterDeviceToken = ""
val apiDeviceTokenVm = ""
/**
 * Builds the credential JSON by hand. JSONObject.quote escapes each value and wraps it in quotes,
 * so a login of a"b is sent as "a\"b". rememberMe is placed inside quotes and goes out as the
 * string "true" or "false", not as a JSON boolean. This function does not set token itself.
 */
fun GetToken(login: String, password: String, rememberMe: Boolean) {
    val urlApi =  apiGetToken
    val body = "{ \"UserName\" : " + JSONObject.quote(login) + ", \"Password\" : " + JSONObject.quote(password) + ", \"RememberMe\" : \"" + rememberMe + "\"}"

    HTTPRequest(urlApi, "post", body, ClientServerGetToken, ContentTypeMode.JSON)
}
//endregion

//region API
//CLIENT
//region Cabinet
//region Contract
val apiGetContractsByUser = "/api/Consumer/GetContractsByUser"
/**
 * Sends no user id. The only per-user data in the request is the bearer token that HTTPRequest
 * adds when token is non-empty.
 */
fun GetContractsByUser() {
    val urlApi =  apiGetContractsByUser
    HTTPRequest(urlApi, "get", "", ClientServerGetContractsByUser, ContentTypeMode.JSON)
}

val apiDeleteContractByUser = "/api/Consumer/DeleteContract/"
/**
 * The id is appended to the path without checks, so -1 becomes /api/Consumer/DeleteContract/-1.
 * The DELETE goes out with an empty body.
 */
fun DeleteContractsByUser(cabinetId: Int) {
    val urlApi =  apiDeleteContractByUser + cabinetId
    HTTPRequest(urlApi, "delete", "", ClientServerDeleteContractByUser, ContentTypeMode.JSON)
}

val apiGetLastMeterValues = "/api/Consumer/GetLastMeterValues/"
fun GetLastMeterValues(cabinetId: Int) {
    // For id 42 the path is /api/Consumer/GetLastMeterValues/42.
    val urlApi =  apiGetLastMeterValues + cabinetId
    HTTPRequest(urlApi, "get", "", ClientServerGetLastMeterValues, ContentTypeMode.JSON)
}

val apiGetContractStatus = "/api/Consumer/GetContractStatus/"
fun GetContractStatus(cabinetId: Int) {
    val urlApi =  apiGetContractStatus + cabinetId
    HTTPRequest(urlApi, "get", "", ClientServerGetContractStatus, ContentTypeMode.JSON)
}

val apiGetBalance = "/api/Consumer/GetBalance/"
fun GetBalance(cabinetId: Int) {
    val urlApi =  apiGetBalance + cabinetId
    HTTPRequest(urlApi, "get", "", ClientServerGetBalance, ContentTypeMode.JSON)
}

val apiInsertMeterValuesCabinet = "/api/Consumer/InsertMeterValuesCabinet"
/**
 * getMeterValuesToJson serializes the whole list, so all values travel in a single POST. An empty
 * list still sends a request.
 */
fun InsertMeterValuesCabinet(values: ArrayList<LastMeterValuesObj>) {
    val urlApi = apiInsertMeterValuesCabinet
    val body = getMeterValuesToJson(values)
    HTTPRequest(urlApi, "post", body, ClientServerInsertMeterValuesCabinet, ContentTypeMode.JSON)
}

val apiCalculateCabinet = "/api/Consumer/Calculate/"
/**
 * POST with an empty body; the cabinet is identified only by the id in the path.
 */
fun CalculateCabinet(cabinetId: Int) {
    val urlApi =  apiCalculateCabinet + cabinetId
    HTTPRequest(urlApi, "post", "", ClientServerCalculateCabinet, ContentTypeMode.JSON)
}

val apiGetMeterValuesCabinet = "/api/Consumer/GetMeterValuesCabinet"
/**
 * This is a read, but it is sent as POST because its three parameters, including startDate, travel
 * in the JSON body rather than the path.
 */
fun GetMeterValuesCabinet(cabinetId: Int, accToNastrId: Int, startDate: Date) {
    val urlApi = apiGetMeterValuesCabinet
    val body = getMeterValuesCabinetToJson(cabinetId, accToNastrId, startDate)
    HTTPRequest(urlApi, "post", body, ClientServerGetMeterValuesCabinet, ContentTypeMode.JSON)
}

val apiDeleteMeterValuesCabinet = "/api/Consumer/DeleteMeterValuesCabinet"
/**
 * DELETE that carries a JSON body. HTTPRequest's delete branch is the one that attaches bodyJson,
 * so both ids reach the server.
 */
fun DeleteMeterValuesCabinet(cabinetId: Int, meterValueId: Int) {
    val urlApi = apiDeleteMeterValuesCabinet
    val body = deleteMeterValuesCabinetToJson(cabinetId, meterValueId)
    HTTPRequest(urlApi, "delete", body, ClientServerDeleteMeterValuesCabinet, ContentTypeMode.JSON)
}
//endregion

//region Contract
val apiGetPups = "/api/organization/get-pups"
fun GetPups() {
    val urlApi = apiGetPups
    HTTPRequest(urlApi, "get", "", ClientServerGetPups, ContentTypeMode.JSON)
}

val apiAddContractByMeterNumber = "/api/Consumer/AddContractByMeterNumber"
/**
 * Adds a contract by pairing the contract number with a meter number. AddContractByLastPayment
 * below does the same with the last paid amount instead, and both post to different endpoints with
 * the same organizationHistoryId.
 */
fun AddContractByMeterNumber(contractNumber: String, meterNumber: String, organizationHistoryId: Int) {
    val urlApi = apiAddContractByMeterNumber
    val body = getAddContractByMeterNumberToJson(contractNumber, meterNumber, organizationHistoryId)
    HTTPRequest(urlApi, "post", body, ClientServerAddContractByMeterNumber, ContentTypeMode.JSON)
}

val apiAddContractByLastPayment = "/api/Consumer/AddContractByLastPayment"
fun AddContractByLastPayment(contractNumber: String, lastPayment: Double, organizationHistoryId: Int) {
    val urlApi = apiAddContractByLastPayment
    val body = getAddContractByLastPaymentToJson(contractNumber, lastPayment, organizationHistoryId)
    HTTPRequest(urlApi, "post", body, ClientServerAddContractByLastPayment, ContentTypeMode.JSON)
}
//endregion

//region Payment
val apiGetPayments = "/api/Consumer/GetPayments/"
fun GetPayments(cabinetId: Int) {
    val urlApi =  apiGetPayments + cabinetId
    HTTPRequest(urlApi, "get", "", ClientServerGetPayments, ContentTypeMode.JSON)
}

val apiGetPaymentInfo = "/api/Consumer/GetPaymentInfo/"
fun GetPaymentInfo(cabinetId: Int) {
    val urlApi =  apiGetPaymentInfo + cabinetId
    HTTPRequest(urlApi, "get", "", ClientServerGetPaymentInfo, ContentTypeMode.JSON)
}

val apiCreatePayment = "/api/Consumer/CreatePayment"
/**
 * Amount is a Double, serialized by getCreatePaymentToJson together with the cabinet id.
 */
fun CreatePayment(cabinetId: Int, amount: Double) {
    val urlApi = apiCreatePayment
    val body = getCreatePaymentToJson(cabinetId, amount)
    HTTPRequest(urlApi, "post", body, ClientServerCreatePayment, ContentTypeMode.JSON)
}

val apiPortmoneSuccess = "/api/portmone/success"
/**
 * Reads the shared shopOrderNumber at call time and inserts it into the query string without
 * encoding. For 123 the path is /api/portmone/success?SHOPORDERNUMBER=123&isMobile=true. It is the
 * only caller here that uses URLENCODED, although its body is empty.
 */
fun PortmoneSuccess() {
    val urlApi = apiPortmoneSuccess + "?SHOPORDERNUMBER=" + shopOrderNumber + "&isMobile=true"
    HTTPRequest(urlApi, "post", "", ClientServerPortmoneSuccess, ContentTypeMode.URLENCODED)
}
//endregion

//region MeterTariff
val apiGetMeterTariffs = "/api/Consumer/GetMeterTariffs/"
fun GetMeterTariffs(cabinetId: Int) {
    val urlApi =  apiGetMeterTariffs + cabinetId
    HTTPRequest(urlApi, "get", "", ClientServerGetMeterTariffs, ContentTypeMode.JSON)
}
//endregion

//region Debt
val apiGetDebts = "/api/Consumer/GetDebts/"
fun GetDebts(cabinetId: Int) {
    val urlApi =  apiGetDebts + cabinetId
    HTTPRequest(urlApi, "get", "", ClientServerGetDebts, ContentTypeMode.JSON)
}
//endregion

//region LOG
val apiSetLog = "/api/logs/add"
/**
 * Joins the program version, the current Date, the shared login, the SDK level and the device
 * model into one line that ends with the message after "Error:". HTTPResult calls this on
 * failures. Because it also goes through HTTPRequest, each log post toggles
 * ClientServerIsProcessing as well.
 */
fun SetLog(message: String) {
    val version = versionOfProgramm
    val date = Date()
    val abonent = login
    val sdkVersion = Build.VERSION.SDK_INT.toString()
    val model = Build.MODEL.toString()
    val resultMessage = "Version: $version  Date: $date     Abonent: $abonent   SDK: $sdkVersion   Model: $model   Error: $message"
    val urlApi =  apiSetLog
    val body = getLogToJson(resultMessage)
    HTTPRequest(urlApi, "post", body, ClientServerSetLog, ContentTypeMode.JSON)
}
//endregion

//region User
val apiSignUp = "/api/user/sign-up"
/**
 * Sends both password and confirmPassword. Any comparison between them is left to the server side
 * of the call.
 */
fun SignUp(firstName: String, lastName: String, userName: String, password: String, confirmPassword: String
                  , email: String, phoneNumber: String, registrationType: Int) {
    val urlApi =  apiSignUp
    val body = getSignUpToJson(firstName, lastName, userName, password, confirmPassword, email, phoneNumber, registrationType)
    HTTPRequest(urlApi, "post", body, ClientServerSignUp, ContentTypeMode.JSON)
}

val apiCurrentUser = "/api/user/current-user"
fun GetCurrentUser() {
    val urlApi =  apiCurrentUser
    HTTPRequest(urlApi, "get", "", ClientServerCurrentUser, ContentTypeMode.JSON)
}

val apiGetUserShort = "/api/user/get-user-short"
fun GetUserShort(userId: Int) {
    // The id goes into the query string, so 7 gives /api/user/get-user-short?userId=7.
    val urlApi =  apiGetUserShort + "?userId=" + userId
    HTTPRequest(urlApi, "get", "", ClientServerGetUserShort, ContentTypeMode.JSON)
}

val apiResetPassword = "/api/user/reset-password"

val apiConfirmPhoneNumber = "/api/user/confirm-phone-number"
/**
 * Posts the phone number and the received code as JSON. SendConfirmSMS below requests the code by
 * user id.
 */
fun ConfirmPhoneNumber(phoneNumber: String, code: String) {
    val urlApi =  apiConfirmPhoneNumber
    val body = getConfirmPhoneNumberToJson(phoneNumber,  code)
    HTTPRequest(urlApi, "post", body, ClientServerConfirmPhoneNumber, ContentTypeMode.JSON)
}

val apiSendConfirmSms = "/api/user/send-confirm-sms/"
fun SendConfirmSMS(userId: Int) {
    val urlApi =  apiSendConfirmSms + userId
    HTTPRequest(urlApi, "post", "", ClientServerSendConfirmSMS, ContentTypeMode.JSON)
}
//endregion

//region HTTPRequest
fun HTTPRequest(urlApi: String, methodType: String, bodyJson: String,
                publishSubject: PublishSubject<ResponseObject>, contentTypeMode: ContentTypeMode) {

    // Raised before anything is sent, and lowered only in HTTPResult. A call that never reaches
    // HTTPResult leaves the flag true.
    ClientServerIsProcessing.onNext(true)

    // Every path constant begins with a slash and is appended directly after server. HTTPResult
    // therefore compares against paths without server when it checks for the log endpoint.
    val url = server + urlApi
    // The initial pair is JSON, and the when below covers both ContentTypeMode values, so the
    // result always matches the requested mode.
    var pair = Pair("Content-Type", "application/json")
    when(contentTypeMode) {
        ContentTypeMode.JSON -> pair = Pair("Content-Type", "application/json")
        ContentTypeMode.URLENCODED -> pair = Pair("Content-Type", "application/x-www-form-urlencoded")
    }

    //POST
    when(methodType) {
        "post" -> {
            // methodType must be exactly "post", "get" or "delete" in lowercase. Any other value
            // matches no branch, so nothing is sent, the subject gets no emission and the
            // processing flag stays true. A non-empty token adds a bearer Authorization header;
            // with an empty token the request goes out without it.
            if (token != "") {
                // Connect and read timeouts are each 30000 ms. responseString runs asynchronously
                // and calls HTTPResult from its callback, so HTTPRequest returns before any answer
                // arrives.
                Fuel.post(url)
                        .timeout(30000)
                        .timeoutRead(30000)
                        .header(pair)
                        .body(bodyJson)
                        .authentication()
                        .bearer(token)
                        .responseString { request, response, result ->
                            HTTPResult(request, response, result, publishSubject, urlApi, methodType)
                        }
            }
            else {
                Fuel.post(url)
                        .timeout(30000)
                        .timeoutRead(30000)
                        .header(pair)
                        .body(bodyJson)
                        .responseString { request, response, result ->
                            HTTPResult(request, response, result, publishSubject, urlApi, methodType)
                        }
            }
        }
    //GET
    "get" -> {
            // GET branches never attach bodyJson; every GET caller passes an empty string.
            if (token != "") {
                Fuel.get(url)
                        .timeout(30000)
                        .timeoutRead(30000)
                        .header(pair)
                        .authentication()
                        .bearer(token)
                        .responseString { request, response, result ->
                            HTTPResult(request, response, result, publishSubject, urlApi, methodType)
                        }
            }
            else {
                Fuel.get(url)
                        .timeout(30000)
                        .timeoutRead(30000)
                        .header(pair)
                        .responseString { request, response, result ->
                            HTTPResult(request, response, result, publishSubject, urlApi, methodType)
                        }
            }
        }
    //DELETE
    "delete" -> {
            if (token != "") {
                // As in the post branch, the body is attached before authentication, and both
                // delete variants send bodyJson.
                Fuel.delete(url)
                        .timeout(30000)
                        .timeoutRead(30000)
                        .header(pair)
                        .body(bodyJson)
                        .authentication()
                        .bearer(token)
                        .responseString { request, response, result ->
                            HTTPResult(request, response, result, publishSubject, urlApi, methodType)
                        }
            }
            else {
                Fuel.delete(url)
                        .timeout(30000)
                        .timeoutRead(30000)
                        .header(pair)
                        .body(bodyJson)

                        .responseString { request, response, result ->
                            HTTPResult(request, response, result, publishSubject, urlApi, methodType)
                        }
            }
        }
    }
}

/**
 * Receives every Fuel callback and converts it into exactly one ResponseObject on the caller's
 * subject. The success test is response.isSuccessful; failures are also reported to the server
 * through SetLog.
 */
fun HTTPResult(request: Request, response: Response, result: Result<String, FuelError>,
               publishSubject: PublishSubject<ResponseObject>, urlApi:String,  methodType: String)
{
    // Cleared as soon as any response is handled. With overlapping requests the flag goes false
    // after the first answer, even while others are still pending.
    ClientServerIsProcessing.onNext(false)

    val statusCode = response.statusCode
    val responseMessage = response.responseMessage
    // This is the string form of the Result object, not response.data. It is what the success path
    // publishes.
    val resultMessage = result.toString()
    //Успешный запрос
    if (response.isSuccessful) {
        // A 2xx response publishes its code with resultMessage.
        if (statusCode in 200..299) {
            Log.d(TAG, "$urlApi - Successful")
            publishSubject.onNext(ResponseObject(statusCode, resultMessage))
        }
        //Ошибочный запрос
        else {
            Log.d(TAG, "$urlApi - Successful [$statusCode]")
            Log.d(TAG, "resultBody: $resultMessage")
            Log.d(TAG, "request: ${request.method} ${request.url}")

            if (urlApi != "$server$apiSetLog")
                SetLog("URL: $urlApi    CODE: $statusCode  Result Body: $resultMessage")

            // For codes 400 through 500, the body bytes are decoded as UTF-8 and passed to
            // getMessage, whose return value is published. Other codes publish the HTTP reason
            // phrase.
            if (statusCode in 400..500) {
                val result = getMessage(String(response.data, Charsets.UTF_8))
                publishSubject.onNext(ResponseObject(statusCode, result))
            }
            else
                publishSubject.onNext(ResponseObject(statusCode, responseMessage))
        }
    }
    //Не успешный запрос
    else {
        // Failure path: it logs locally, reports to the server unless this was the log call, then
        // publishes.
        Log.d(TAG, "$urlApi - Failure")
        Log.d(TAG, "resultBody: $resultMessage")
        Log.d(TAG, "request: ${request.method} ${request.url}")

        // Skips reporting when the failed request was the log endpoint itself. Without this, a
        // failing log post would trigger another log post, repeating for as long as the endpoint
        // fails. Both the bare path and the server-prefixed form are checked.
        if (urlApi != "$server$apiSetLog" && urlApi != "$apiSetLog") {
            // A positive code means an HTTP status was received. For 400 through 500 the report
            // also includes getMessage of the decoded body.
            if (statusCode > 0)
                if (statusCode in 400..500)
                    SetLog("URL: $urlApi    CODE: $statusCode   Result: $resultMessage  Error: ${getMessage(String(response.data, Charsets.UTF_8))}")
                else
                    SetLog("URL: $urlApi    CODE: $statusCode   Result: $resultMessage")
            else
            {
                // Destructures the Result into its value and its FuelError. When there is no error
                // message, the report reads "Time Out".
                val(data, error) = result
                if (error != null && error.message != null)
                    SetLog("URL: $urlApi    CODE: $statusCode   Error: ${error.message}")
                else
                    SetLog("URL: $urlApi    CODE: $statusCode   Error: Time Out")
            }
        }

        // Publishing follows the same rule as the success branch. A 404 gives the getMessage text,
        // a 503 gives the reason phrase, and a call with no HTTP status gives its non-positive
        // code with responseMessage.
        if (statusCode in 400..500) {
            val resultError = getMessage(String(response.data, Charsets.UTF_8))
            publishSubject.onNext(ResponseObject(statusCode, resultError))
        }
        else
            publishSubject.onNext(ResponseObject(statusCode, responseMessage))
    }
}
//endregion

fun isInternetConnection():Boolean {
    return true
}
