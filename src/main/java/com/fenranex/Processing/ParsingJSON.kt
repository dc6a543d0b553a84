/*
 * Converts between the server's JSON and the app's model objects. Every parser except getMessage
 * first passes the raw response through correctJsonRequest, which cuts a fixed wrapper off both
 * ends, then reads fields by key into model objects. Parsers that return lists catch every
 * exception and return whatever rows were built before the failure. getCurrentUser catches
 * failures and returns null instead. getToken, getContractStatus and getPaymentInfoObjs let JSON
 * errors reach the caller. The ...ToJson functions build request bodies from a fresh JSONObject,
 * send dates in the "yyyy-MM-dd'T'HH:mm:ss.SSS" pattern, and read server dates with "yyyy-MM-dd
 * HH:mm:ss".
 */
package com.fenranex.Processing

import com.fenranex.Model.ContractsByUserObj
import com.fenranex.Model.CurrentUserObj
import com.fenranex.Model.DebtObj
import com.fenranex.Model.LastMeterValuesObj
import com.fenranex.Model.MeterValuesCabinetObj
import com.fenranex.Model.PaymentAbonentObj
import com.fenranex.Model.PaymentInfoObj
import com.fenranex.Model.PaymentObj
import com.fenranex.Model.PupsObj
import com.fenranex.Model.TariffObj
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads "access_token" from the stripped response. There is no catch here, so a malformed body or
 * a missing key throws a JSONException to the caller. An input shorter than 11 characters throws
 * earlier, inside correctJsonRequest.
 */
fun getToken(jsonString: String): String {
    var token = ""

    var configString = jsonString

    configString = correctJsonRequest(configString)

    val dataFromServer = JSONObject(configString)

    token = dataFromServer.getString("access_token")

    return token
}

/**
 * Turns each element of the stripped JSON array into one ContractsByUserObj, with every field read
 * by key. A failure stops the loop, and the list keeps only the rows built so far. For example, if
 * the second of three elements lacks "Address", the result holds just the first.
 */
fun getContractsByUserObjs(jsonString: String): ArrayList<ContractsByUserObj> {
    val contracts = ArrayList<ContractsByUserObj>()

    try {
        var configString = jsonString

        configString = correctJsonRequest(configString)

        val dataFromServer = JSONArray(configString)

        var i = 0

        // Same as i < length(). An empty array runs no iterations and returns an empty list.
        while (i <= dataFromServer.length() - 1) {
            val cabinetId = dataFromServer.getJSONObject(i).getInt("CabinetId")
            val abonentOrganizationHistoryId =
                dataFromServer.getJSONObject(i).getInt("AbonentOrganizationHistoryId")
            val contractNumber = dataFromServer.getJSONObject(i).getString("ContractNumber")
            val ownerName = dataFromServer.getJSONObject(i).getString("OwnerName")
            val address = dataFromServer.getJSONObject(i).getString("Address")
            val operatorOrganizationName =
                dataFromServer.getJSONObject(i).getString("OperatorOrganizationName")
            val supplierOrganizationName =
                dataFromServer.getJSONObject(i).getString("SupplierOrganizationName")

            contracts.add(
                ContractsByUserObj(
                    cabinetId,
                    abonentOrganizationHistoryId,
                    contractNumber,
                    ownerName,
                    address,
                    operatorOrganizationName,
                    supplierOrganizationName
                )
            )

            i++;
        }
    } catch (e: Exception) {

    }

    return contracts
}

/**
 * Builds one LastMeterValuesObj per array element. A ParseException from the date or a missing key
 * drops that row and every row after it, because the loop ends at the shared catch.
 */
fun getLastMeterValuesObjs(jsonString: String): ArrayList<LastMeterValuesObj> {
    val values = ArrayList<LastMeterValuesObj>()

    try {
        var configString = jsonString

        configString = correctJsonRequest(configString)

        val dataFromServer = JSONArray(configString)

        var i = 0

        while (i <= dataFromServer.length() - 1) {
            val cabinetId = dataFromServer.getJSONObject(i).getInt("CabinetId")
            val accToNastrId = dataFromServer.getJSONObject(i).getInt("AccToNastrId")
            val value = dataFromServer.getJSONObject(i).getInt("Value")
            val meterNumber = dataFromServer.getJSONObject(i).getString("MeterNumber")
            val meterDigits = dataFromServer.getJSONObject(i).getInt("MeterDigits")
            val zoneName = dataFromServer.getJSONObject(i).getString("ZoneName")
            val valueDescription = dataFromServer.getJSONObject(i).getString("ValueDescription")
            val valueDate = dataFromServer.getJSONObject(i).getString("ValueDate")
            // A new formatter is made for each row. It parses in the device's default time zone. A
            // ValueDate whose start does not match the pattern throws ParseException, which ends
            // the loop.
            val formatServer = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val valueDateDate = formatServer.parse(valueDate)

            values.add(
                LastMeterValuesObj(
                    cabinetId,
                    accToNastrId,
                    value,
                    meterNumber,
                    meterDigits,
                    zoneName,
                    valueDescription,
                    valueDateDate
                )
            )

            i++;
        }
    } catch (e: Exception) {

    }

    return values
}

/**
 * Same loop as getLastMeterValuesObjs, with two dates per row and the two IsProcessed and
 * CanBeDeleted flags read as JSON booleans.
 */
fun getMeterValuesCabinetObjs(jsonString: String): ArrayList<MeterValuesCabinetObj> {
    val values = ArrayList<MeterValuesCabinetObj>()

    try {
        var configString = jsonString

        configString = correctJsonRequest(configString)

        val dataFromServer = JSONArray(configString)

        var i = 0

        while (i <= dataFromServer.length() - 1) {
            val meterValueId = dataFromServer.getJSONObject(i).getInt("MeterValueId")
            val cabinetId = dataFromServer.getJSONObject(i).getInt("CabinetId")
            val accToNastrId = dataFromServer.getJSONObject(i).getInt("AccToNastrId")
            val value = dataFromServer.getJSONObject(i).getInt("Value")
            val valueDescription = dataFromServer.getJSONObject(i).getString("ValueDescription")
            val isProcessed = dataFromServer.getJSONObject(i).getBoolean("IsProcessed")
            val canBeDeleted = dataFromServer.getJSONObject(i).getBoolean("CanBeDeleted")
            val valueDate = dataFromServer.getJSONObject(i).getString("ValueDate")
            val valueInsertDate = dataFromServer.getJSONObject(i).getString("ValueInsertDate")
            // Both dates use this one formatter. If either date fails to parse, this row and all
            // later rows are lost.
            val formatServer = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val valueDateDate = formatServer.parse(valueDate)
            val valueInsertDateDate = formatServer.parse(valueInsertDate)

            // The arguments are passed in a different order from the order they are read, with the
            // insert date second. When editing, keep the order matched to MeterValuesCabinetObj's
            // parameters.
            values.add(
                MeterValuesCabinetObj(
                    meterValueId,
                    valueInsertDateDate,
                    isProcessed,
                    canBeDeleted,
                    valueDescription,
                    cabinetId,
                    accToNastrId,
                    value,
                    valueDateDate
                )
            )

            i++;
        }
    } catch (e: Exception) {

    }

    return values
}

/**
 * Reads "Status" from a stripped JSON object with no catch. A missing key or bad JSON throws to
 * the caller, the same as getToken.
 */
fun getContractStatus(jsonString: String): String {
    var status = ""

    var configString = jsonString

    configString = correctJsonRequest(configString)

    val dataFromServer = JSONObject(configString)

    status = dataFromServer.getString("Status")

    return status
}

/**
 * Treats the stripped response as a bare number, not as JSON. If the stripped text is "-12.5", the
 * result is -12.5. Empty or non-numeric text such as "abc" returns 0.0, so those cases look the
 * same as a real zero balance.
 */
fun getBalance(jsonString: String): Double {
    var saldo = 0.0

    var configString = jsonString

    configString = correctJsonRequest(configString)

    if (configString.length > 0) {
        try {
            saldo = configString.toDouble()
        } catch (e: NumberFormatException) {
        }
    }

    return saldo
}

/**
 * Builds one insert request for a batch of readings. CabinetId and ValuesDate come only from the
 * first element, and each element adds its own Value and AccToNastrId to the details array. An
 * empty list throws IndexOutOfBoundsException at values[0].
 */
fun getMeterValuesToJson(values: ArrayList<LastMeterValuesObj>): String {
    var meterValuesJSON = ""

    val formatClient = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
    // The date is formatted in the device's default time zone with milliseconds. The letter z is
    // then appended as plain text, so the formatter itself does no time-zone conversion.
    val valuesDate = formatClient.format(values[0].valueDate) + "z"

    val valuesDetails = JSONArray()

    for (value in values) {
        val valueJSON = JSONObject()
        valueJSON.put("Value", value.value)
        valueJSON.put("AccToNastrId", value.accToNastrId)
        valuesDetails.put(valueJSON)
    }

    val dataToJSON = JSONObject()
    dataToJSON.put("CabinetId", values[0].cabinetId)
    // This is a fixed value on every request, not taken from the input.
    dataToJSON.put("SlTypePokazId", 21)
    dataToJSON.put("ValuesDate", valuesDate)
    dataToJSON.put("MeterValuesInsertQueryDetails", valuesDetails)

    meterValuesJSON = dataToJSON.toString()

    return meterValuesJSON
}

/**
 * Builds the request body for a meter's readings from startDate onward. It uses the same date
 * pattern as getMeterValuesToJson, but without the appended z.
 */
fun getMeterValuesCabinetToJson(
    cabinetId: Int,
    accToNastrId: Int,
    startDate: Date,
): String {
    var meterValuesCabinetJSON = ""

    val formatClient = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")

    val dataToJSON = JSONObject()
    dataToJSON.put("CabinetId", cabinetId)
    dataToJSON.put("AccToNastrId", accToNastrId)
    dataToJSON.put("StartDate", formatClient.format(startDate))

    meterValuesCabinetJSON = dataToJSON.toString()

    return meterValuesCabinetJSON
}

/**
 * Builds the request body that names one reading by cabinet and reading id. Nothing here checks
 * that the ids exist.
 */
fun deleteMeterValuesCabinetToJson(cabinetId: Int, meterValueId: Int,): String {
    var deleteMeterValueJSON = ""

    val dataToJSON = JSONObject()
    dataToJSON.put("CabinetId", cabinetId)
    dataToJSON.put("MeterValueId", meterValueId)

    deleteMeterValueJSON = dataToJSON.toString()

    return deleteMeterValueJSON
}

/**
 * Maps each array element's Id and Name to a PupsObj. On any failure it returns the pairs
 * collected before the bad element.
 */
fun getOrganizationsObjs(jsonString: String): ArrayList<PupsObj> {
    val pups = ArrayList<PupsObj>()

    try {
        var configString = jsonString

        configString = correctJsonRequest(configString)

        val dataFromServer = JSONArray(configString)

        var i = 0

        while (i <= dataFromServer.length() - 1) {
            val id = dataFromServer.getJSONObject(i).getInt("Id")
            val name = dataFromServer.getJSONObject(i).getString("Name")

            pups.add(PupsObj(id, name))

            i++;
        }
    } catch (e: Exception) {

    }

    return pups
}

/**
 * Builds a request that links a contract through its meter number. Both strings are sent as given,
 * with no trimming or checks.
 */
fun getAddContractByMeterNumberToJson(
    contractNumber: String,
    meterNumber: String,
    organizationHistoryId: Int,
): String {
    var contractByMeterNumberJSON = ""

    val dataToJSON = JSONObject()
    dataToJSON.put("MeterNumber", meterNumber)
    dataToJSON.put("ContractNumber", contractNumber)
    dataToJSON.put("OrganizationHistoryId", organizationHistoryId)

    contractByMeterNumberJSON = dataToJSON.toString()

    return contractByMeterNumberJSON
}

/**
 * Same as the meter-number variant, but identifies the contract by the amount of its last payment.
 * org.json rejects NaN or infinite doubles with a JSONException, which this function does not
 * catch.
 */
fun getAddContractByLastPaymentToJson(
    contractNumber: String,
    lastPayment: Double,
    organizationHistoryId: Int,
): String {
    var contractByLastPaymentJSON = ""

    val dataToJSON = JSONObject()
    dataToJSON.put("LastPayment", lastPayment)
    dataToJSON.put("ContractNumber", contractNumber)
    dataToJSON.put("OrganizationHistoryId", organizationHistoryId)

    contractByLastPaymentJSON = dataToJSON.toString()

    return contractByLastPaymentJSON
}

/**
 * Builds one PaymentObj per element. PayDate is parsed with the server pattern, and a bad date
 * ends the loop with the rows built so far.
 */
fun getPaymentsObjs(jsonString: String): ArrayList<PaymentObj> {
    val payments = ArrayList<PaymentObj>()

    try {
        var configString = jsonString

        configString = correctJsonRequest(configString)

        val dataFromServer = JSONArray(configString)

        var i = 0

        while (i <= dataFromServer.length() - 1) {
            val id = dataFromServer.getJSONObject(i).getInt("Id")
            val payDate = dataFromServer.getJSONObject(i).getString("PayDate")
            val payedAmount = dataFromServer.getJSONObject(i).getDouble("PayedAmount")
            val serviceDescription =
                dataFromServer.getJSONObject(i).getString("ServiceDescription")
            val statusDescription =
                dataFromServer.getJSONObject(i).getString("StatusDescription")
            val formatServer = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val payDateDate = formatServer.parse(payDate)

            payments.add(
                PaymentObj(
                    id,
                    payDateDate,
                    payedAmount,
                    serviceDescription,
                    statusDescription
                )
            )

            i++;
        }
    } catch (e: Exception) {

    }

    return payments
}

/**
 * No catch here, so any missing key in the outer object or in Abonent throws to the caller. The
 * Abonent value is read as text and parsed as a second JSONObject, and the abonent fields come
 * from that inner object. The payment fields come from the outer object.
 */
fun getPaymentInfoObjs(jsonString: String): PaymentInfoObj {


    var configString = jsonString

    configString = correctJsonRequest(configString)

    val dataFromServer = JSONObject(configString)

    var abonent: PaymentAbonentObj? = null

    val abonentJSON = dataFromServer.getString("Abonent")

    val dataFromServerJSON = JSONObject(abonentJSON)

    val cabinetId = dataFromServerJSON.getInt("CabinetId")
    val abonentOrganizationHistoryId =
        dataFromServerJSON.getInt("AbonentOrganizationHistoryId")
    val contractNumber = dataFromServerJSON.getString("ContractNumber")
    val address = dataFromServerJSON.getString("Address")
    val ownerName = dataFromServerJSON.getString("OwnerName")
    val operatorOrganizationName =
        dataFromServerJSON.getString("OperatorOrganizationName")
    val supplierOrganizationName =
        dataFromServerJSON.getString("SupplierOrganizationName")

    // Address is passed before ownerName here, which is the reverse of the order in
    // ContractsByUserObj. Keep it matched to PaymentAbonentObj's parameters.
    abonent = PaymentAbonentObj(
        cabinetId,
        abonentOrganizationHistoryId,
        contractNumber,
        address,
        ownerName,
        operatorOrganizationName,
        supplierOrganizationName
    )

    val payeeId = dataFromServer.getInt("PayeeId")
    val amount = dataFromServer.getDouble("Amount")
    val description = dataFromServer.getString("Description")
    val successUrl = dataFromServer.getString("SuccessUrl")
    val failureUrl = dataFromServer.getString("FailureUrl")

    val info = PaymentInfoObj(
        payeeId,
        amount,
        description,
        successUrl,
        failureUrl,
        abonent
    )

    return info
}

/**
 * Builds the body that asks for a payment of amount on one cabinet. A non-finite amount makes put
 * throw.
 */
fun getCreatePaymentToJson(cabinetId: Int, amount: Double): String {
    var paymentJSON = ""

    val dataToJSON = JSONObject()
    dataToJSON.put("CabinetId", cabinetId)
    dataToJSON.put("Amount", amount)

    paymentJSON = dataToJSON.toString()

    return paymentJSON
}

/**
 * Returns the stripped text exactly as it is, with no JSON parsing, so any quotes or spaces left
 * after the cut stay in the result.
 */
fun getShopOrderNumber(jsonString: String): String {

    return correctJsonRequest(jsonString)
}

fun getShopOrderNumberToJson(shopOrderNumber: String): String {
    var shopOrderNumberJSON = ""

    // "123" becomes 123. Text such as "12a", or a value outside the Int range, throws
    // NumberFormatException to the caller.
    val number = shopOrderNumber.toInt()

    val dataToJSON = JSONObject()
    dataToJSON.put("SHOPORDERNUMBER", number)

    shopOrderNumberJSON = dataToJSON.toString()

    return shopOrderNumberJSON
}

/**
 * Rows must arrive grouped by AccToNastrId. The first row of each group sets the shared meter
 * number, ToLimit, base tariff and name. In a group of two or more, only the later rows become
 * TariffObj, each with its own FromLimit and TariffValue. For example, rows for id 5 with values
 * 1.44 and 1.68 give one object with tariffValue 1.68 and baseTariffValue 1.44. A single row for
 * id 7 gives one object whose two values are equal.
 */
fun getTariffs(jsonString: String): ArrayList<TariffObj> {
    val tariffs = ArrayList<TariffObj>()

    try {
        var configString = jsonString

        configString = correctJsonRequest(configString)

        val dataFromServer = JSONArray(configString)

        // Starting at 0 means a first row whose AccToNastrId is 0 takes the else branch. That row
        // is then added with an empty meter number, a null ToLimit, a base tariff of 0.0 and an
        // empty name.
        var accToNastrId = 0
        var meterNumber = ""
        var toLimit: Int? = null
        var baseTariffValue = 0.0
        var tariffName = ""

        var i = 0

        while (i <= dataFromServer.length() - 1) {
            // Only a change from the previous row starts a group. Ids in the order 5, 7, 5
            // therefore make three groups, not two.
            if (accToNastrId != dataFromServer.getJSONObject(i).getInt("AccToNastrId")) {

                accToNastrId = dataFromServer.getJSONObject(i).getInt("AccToNastrId")
                meterNumber = dataFromServer.getJSONObject(i).getString("MeterNumber")
                // get throws if the key is missing. A JSON null, or a number that is not held as
                // an Int, becomes null through the safe cast. Every row in the group reuses this
                // first-row value.
                toLimit = dataFromServer.getJSONObject(i).get("ToLimit") as? Int
                baseTariffValue = dataFromServer.getJSONObject(i).getDouble("TariffValue")
                tariffName = dataFromServer.getJSONObject(i).getString("TariffName")

                // A group of one row has no later row to add it, so its single row is added here.
                if (i == dataFromServer.length() - 1 || dataFromServer.getJSONObject(i + 1).getInt("AccToNastrId") != accToNastrId) {
                    val fromLimit = dataFromServer.getJSONObject(i).getInt("FromLimit")
                    val tariffValue = dataFromServer.getJSONObject(i).getDouble("TariffValue")

                    tariffs.add(
                        TariffObj(
                            accToNastrId,
                            meterNumber,
                            fromLimit,
                            toLimit,
                            tariffValue,
                            baseTariffValue,
                            tariffName
                        )
                    )
                }
            } else {
                val fromLimit = dataFromServer.getJSONObject(i).getInt("FromLimit")
                val tariffValue = dataFromServer.getJSONObject(i).getDouble("TariffValue")

                tariffs.add(
                    TariffObj(
                        accToNastrId,
                        meterNumber,
                        fromLimit,
                        toLimit,
                        tariffValue,
                        baseTariffValue,
                        tariffName
                    )
                )
            }

            i++;
        }
    } catch (e: Exception) {

    }

    return tariffs
}

/**
 * Builds one DebtObj per period row. The amount fields use getDouble, KolEner must fit getInt, and
 * "Values" is kept as raw text. Any failure returns the rows parsed before it.
 */
fun getDebts(jsonString: String): ArrayList<DebtObj> {
    val debts = ArrayList<DebtObj>()

    try {
        var configString = jsonString

        configString = correctJsonRequest(configString)

        val dataFromServer = JSONArray(configString)

        var i = 0

        while (i <= dataFromServer.length() - 1) {
            val cabinetId = dataFromServer.getJSONObject(i).getInt("CabinetId")
            val periodId = dataFromServer.getJSONObject(i).getInt("PeriodId")
            val periodValue = dataFromServer.getJSONObject(i).getString("PeriodValue")
            val periodLongName = dataFromServer.getJSONObject(i).getString("PeriodLongName")
            val saldoN = dataFromServer.getJSONObject(i).getDouble("SaldoN")
            val saldoK = dataFromServer.getJSONObject(i).getDouble("SaldoK")
            val kolEner = dataFromServer.getJSONObject(i).getInt("KolEner")
            val narahAuto = dataFromServer.getJSONObject(i).getDouble("NarahAuto")
            val narahHand = dataFromServer.getJSONObject(i).getDouble("NarahHand")
            val recAll = dataFromServer.getJSONObject(i).getDouble("RecAll")
            val paymAll = dataFromServer.getJSONObject(i).getDouble("PaymAll")
            val subsAll = dataFromServer.getJSONObject(i).getDouble("SubsAll")
            val recPsAll = dataFromServer.getJSONObject(i).getDouble("RecPsAll")
            val values = dataFromServer.getJSONObject(i).getString("Values")

            debts.add(
                DebtObj(
                    cabinetId,
                    periodId,
                    periodValue,
                    periodLongName,
                    saldoN,
                    saldoK,
                    kolEner,
                    narahAuto,
                    narahHand,
                    recAll,
                    paymAll,
                    subsAll,
                    recPsAll,
                    values
                )
            )

            i++;
        }
    } catch (e: Exception) {

    }

    return debts
}

/**
 * Builds a log entry with a fixed LoggerName. Only the message changes between calls.
 */
fun getLogToJson(message: String): String {
    var logJSON = ""

    val dataToJSON = JSONObject()
    dataToJSON.put("LoggerName", "fenraNex Android Logger")
    dataToJSON.put("Message", message)

    logJSON = dataToJSON.toString()

    return logJSON
}

/**
 * Puts all eight sign-up fields under their server key names. Key order in the JSONObject does not
 * matter, and nothing here checks that password and confirmPassword match.
 */
fun getSignUpToJson(firstName: String, lastName: String, userName: String, password: String, confirmPassword: String, email: String, phoneNumber: String, registrationType: Int): String {
    var signUpJSON = ""

    val dataToJSON = JSONObject()
    dataToJSON.put("FirstName", firstName)
    dataToJSON.put("LastName", lastName)
    dataToJSON.put("UserName", userName)
    dataToJSON.put("Password", password)
    dataToJSON.put("Email", email)
    dataToJSON.put("ConfirmPassword", confirmPassword)
    dataToJSON.put("PhoneNumber", phoneNumber)
    dataToJSON.put("RegistrationType", registrationType)

    signUpJSON = dataToJSON.toString()

    return signUpJSON
}

/**
 * The confirmation code is sent under the key "Token", not "Code".
 */
fun getConfirmPhoneNumberToJson(phoneNumber: String, code: String): String {
    var confirmPhoneNumberJSON = ""

    val dataToJSON = JSONObject()
    dataToJSON.put("PhoneNumber", phoneNumber)
    dataToJSON.put("Token", code)

    confirmPhoneNumberJSON = dataToJSON.toString()

    return confirmPhoneNumberJSON
}

/**
 * Returns null if the body is malformed or any field is missing or has the wrong type. An Email or
 * PhoneNumber whose text is exactly "null" becomes a Kotlin null, and other values pass through
 * unchanged.
 */
fun getCurrentUser(jsonString: String): CurrentUserObj? {
    var currentUser: CurrentUserObj? = null

    try {
        var configString = jsonString

        configString = correctJsonRequest(configString)

        val dataFromServer = JSONObject(configString)

        val id = dataFromServer.getInt("Id")
        val firstName = dataFromServer.getString("FirstName")
        val lastName = dataFromServer.getString("LastName")
        val email = dataFromServer.getString("Email")
        val emailConfirmed = dataFromServer.getBoolean("EmailConfirmed")
        val phoneNumber = dataFromServer.getString("PhoneNumber")
        val phoneNumberConfirmed = dataFromServer.getBoolean("PhoneNumberConfirmed")
        val registrationType = dataFromServer.getInt("RegistrationType")

        currentUser = CurrentUserObj(id, firstName, lastName, if(email != "null") email else null, emailConfirmed, if(phoneNumber != "null") phoneNumber else null, phoneNumberConfirmed, registrationType)
    }
    catch (e:Exception) {

    }

    return currentUser
}

/**
 * Unlike the other parsers, this parses jsonString without correctJsonRequest. "error" is checked
 * before "Message": for {"error":"x","Message":"y"} the result is "x". If neither key is present,
 * or the text is not a JSON object, the default text is returned.
 */
fun getMessage(jsonString: String): String {
    // This default is returned whenever no server message can be read from the body.
    var messageToUser = "Не має доступу!\nУ вас, здається, немає активного підключення до Інтернету.\nПеревірте підключення та повторіть спробу."

    try {
        val json = JSONObject(jsonString)

        if (json.has("error")) {
            messageToUser = json.getString("error")
        }
        else if (json.has("Message")) {
            messageToUser = json.getString("Message")
        }

    } catch (e: Exception) {

    }

    return messageToUser
}



// Strips the first 10 characters and the last character of the server response.
private fun correctJsonRequest(jsonString: String): String {
    var configString = jsonString

    // For a 15-character input, this step keeps the last 5 characters. An input shorter than 10
    // characters throws IndexOutOfBoundsException here.
    configString = configString.removeRange(0, 10)
    // This step removes the final character, so a 15-character input ends up as 4 characters. A
    // 10-character input is empty by now and throws at this line, which means callers need at
    // least 11 characters.
    configString = configString.removeRange(configString.length - 1, configString.length)

    return configString
}
