// Stand-in for the app's HTTP API server, which can't be had here, together with the SMS gateway
// and Portmone payment gateway stand-ins (Gateways.kt). It keeps users, tokens, contracts
// (cabinets), meter readings, debt periods and payments in memory, seeded from data.json, and
// computes every answer from that state. Only the calls the app makes are served.
// Run alone: mvn -q compile exec:java -Dapiserver.port=8080 (README)
package apiserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.math.abs
import kotlin.random.Random

/** An error answer: {"Message": text} (or {"error": text} for /Token). */
class ApiError(val code: Int, message: String, val key: String = "Message") : Exception(message)

class Answer(val code: Int, val text: String, val type: String = "application/json; charset=utf-8")

/** One request: the id from the path's last segment (if numeric), body, query and signed-in user. */
class Req(val id: Int, val body: JSONObject, val query: Map<String, String>, val user: JSONObject?) {
    val u: JSONObject get() = user!!
}

private const val PAID = "Сплачено"
private const val UNPAID = "Не сплачено"
private const val PENDING = "Очікує оплати"

class ApiServer(dataFile: File = File(System.getProperty("apiserver.data", "stubs/apiserver/data.json"))) {
    val data: JSONObject = JSONObject(dataFile.readText(Charsets.UTF_8))
    val sms = SmsGateway()
    val portmone = PortmoneGateway()
    val log: MutableList<String> = mutableListOf()

    private val tokens = mutableMapOf<String, Int>()
    private var server: HttpServer? = null
    private var nextReadingId = cabinets().flatMap { zones(it) }.flatMap { readings(it) }
        .maxOfOrNull { it.getInt("MeterValueId") }.let { (it ?: 0) + 1 }
    private var nextOrderId = maxOf(1000, cabinets().flatMap { payments(it) }.maxOfOrNull { it.getInt("Id") } ?: 0) + 1

    fun start(port: Int = 0): Int {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        s.createContext("/") { handle(it) }
        s.start() // default executor: one dispatcher thread, so the state needs no locking
        server = s
        return s.address.port
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    // region HTTP plumbing
    private fun handle(ex: HttpExchange) {
        val a = try {
            dispatch(ex)
        } catch (e: ApiError) {
            Answer(e.code, JSONObject().put(e.key, e.message).toString())
        } catch (e: JSONException) {
            println("Bad request ${ex.requestURI}: ${e.message}")
            Answer(400, JSONObject().put("Message", "Невірні дані запиту").toString())
        } catch (e: Exception) {
            e.printStackTrace()
            Answer(500, JSONObject().put("Message", "Внутрішня помилка сервера: $e").toString())
        }
        val bytes = a.text.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", a.type)
        ex.sendResponseHeaders(a.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun dispatch(ex: HttpExchange): Answer {
        val text = ex.requestBody.use { it.readBytes() }.toString(Charsets.UTF_8)
        val path = ex.requestURI.path.trimEnd('/')
        val id = path.substringAfterLast('/').toIntOrNull()
        val route = ex.requestMethod.uppercase() + " " + (if (id != null) path.substringBeforeLast('/') + "/{id}" else path)
        val handler = routes[route] ?: throw ApiError(404, "Ресурс не знайдено: $path")
        val user = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
            ?.let { tokens[it] }?.let { uid -> users().firstOrNull { it.getInt("Id") == uid } }
        if (user == null && route.contains("/api/") && route !in open) throw ApiError(401, "Відмовлено в авторизації для цього запиту")
        val query = (ex.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to java.net.URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val body = if (text.isBlank() || text.trimStart().first() != '{') JSONObject() else JSONObject(text)
        return handler(Req(id ?: 0, body, query, user))
    }

    private fun json(v: Any) = Answer(200, v.toString())
    private fun plain(v: Any) = Answer(200, v.toString(), "text/plain; charset=utf-8")
    private fun msg(text: String) = json(JSONObject().put("Message", text))
    private fun fail(text: String): Nothing = throw ApiError(400, text)
    // endregion

    // region state helpers
    private fun JSONArray.objs() = (0 until length()).map { getJSONObject(it) }
    private fun arr(items: List<Any>) = JSONArray().also { a -> items.forEach { a.put(it) } }
    private fun pick(o: JSONObject, vararg keys: String) = JSONObject().also { r -> keys.forEach { r.put(it, o.opt(it) ?: JSONObject.NULL) } }
    private fun str(o: JSONObject, key: String): String? = if (o.isNull(key)) null else o.getString(key)
    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(Date())
    private fun round2(x: Double) = Math.round(x * 100) / 100.0
    private fun money(x: Double) = String.format(Locale.ROOT, "%.2f", x)
    private fun newCode() = Random.nextInt(1000, 1_000_000).toString()

    private fun users() = data.getJSONArray("Users").objs()
    private fun cabinets() = data.getJSONArray("Cabinets").objs()
    private fun zones(c: JSONObject) = c.getJSONArray("Zones").objs()
    private fun readings(z: JSONObject) = z.getJSONArray("Readings").objs()
    private fun tariffs(z: JSONObject) = z.getJSONArray("Tariffs").objs()
    private fun periods(c: JSONObject) = c.getJSONArray("Periods").objs()
    private fun payments(c: JSONObject) = c.getJSONArray("Payments").objs()
    private fun current(c: JSONObject) = periods(c).last()
    private fun balance(c: JSONObject) = current(c).getDouble("SaldoK")
    private fun lastPaid(c: JSONObject) = payments(c).lastOrNull { it.getString("StatusDescription") == PAID }

    private fun linkedIds(u: JSONObject) = u.getJSONArray("Cabinets").let { a -> (0 until a.length()).map { a.getInt(it) } }

    /** The user's own contract with this id, else 400. */
    private fun myCab(r: Req, id: Int = r.id): JSONObject {
        val c = cabinets().firstOrNull { it.getInt("CabinetId") == id }
        if (c == null || id !in linkedIds(r.u)) fail("Договір $id не знайдено серед договорів користувача")
        return c
    }

    private fun zone(c: JSONObject, accToNastrId: Int) = zones(c).firstOrNull { it.getInt("AccToNastrId") == accToNastrId }
        ?: fail("Зону обліку $accToNastrId не знайдено в договорі ${c.getInt("CabinetId")}")

    private fun contractJson(c: JSONObject) = pick(c, "CabinetId", "AbonentOrganizationHistoryId", "ContractNumber",
        "OwnerName", "Address", "OperatorOrganizationName", "SupplierOrganizationName")

    /** Price of kwh by the zone's bands: each band charges the kWh between its FromLimit and ToLimit. */
    private fun price(z: JSONObject, kwh: Int) = tariffs(z).sumOf { b ->
        val hi = if (b.isNull("ToLimit")) Int.MAX_VALUE else b.getInt("ToLimit")
        maxOf(0, minOf(kwh, hi) - b.getInt("FromLimit")) * b.getDouble("TariffValue")
    }
    // endregion

    private val open = setOf("POST /api/user/sign-up", "POST /api/logs/add")

    private val routes: Map<String, (Req) -> Answer> = mapOf(
        "POST /Token" to ::token,
        "GET /api/Consumer/GetContractsByUser" to { r ->
            json(arr(cabinets().filter { it.getInt("CabinetId") in linkedIds(r.u) }.map(::contractJson)))
        },
        "DELETE /api/Consumer/DeleteContract/{id}" to { r ->
            val ids = linkedIds(r.u)
            if (r.id !in ids) fail("Договір ${r.id} не прив'язаний до вашого облікового запису")
            r.u.put("Cabinets", arr(ids - r.id))
            msg("Договір видалено")
        },
        "POST /api/Consumer/AddContractByMeterNumber" to { r ->
            val meter = r.body.optString("MeterNumber").trim()
            addContract(r, "Номер лічильника не відповідає договору") { c -> zones(c).any { it.getString("MeterNumber") == meter } }
        },
        "POST /api/Consumer/AddContractByLastPayment" to { r ->
            val sum = r.body.getDouble("LastPayment")
            addContract(r, "Сума останнього платежу не відповідає договору") { c ->
                lastPaid(c)?.let { abs(it.getDouble("PayedAmount") - sum) < 0.005 } ?: false
            }
        },
        "GET /api/organization/get-pups" to { _ -> json(arr(data.getJSONArray("Organizations").objs().map { pick(it, "Id", "Name") })) },
        "GET /api/Consumer/GetLastMeterValues/{id}" to { r ->
            val c = myCab(r)
            json(arr(zones(c).map { z ->
                val last = readings(z).lastOrNull()
                JSONObject().put("CabinetId", r.id).put("AccToNastrId", z.getInt("AccToNastrId"))
                    .put("Value", last?.getInt("Value") ?: 0).put("MeterNumber", z.getString("MeterNumber"))
                    .put("MeterDigits", z.getInt("MeterDigits")).put("ZoneName", z.getString("ZoneName"))
                    .put("ValueDescription", last?.getString("ValueDescription") ?: "")
                    .put("ValueDate", last?.getString("ValueDate") ?: now())
            }))
        },
        "GET /api/Consumer/GetContractStatus/{id}" to { r -> json(JSONObject().put("Status", myCab(r).getString("Status"))) },
        "GET /api/Consumer/GetBalance/{id}" to { r -> plain(money(balance(myCab(r)))) },
        "POST /api/Consumer/InsertMeterValuesCabinet" to ::insertReadings,
        "POST /api/Consumer/Calculate/{id}" to ::calculate,
        "POST /api/Consumer/GetMeterValuesCabinet" to { r ->
            val c = myCab(r, r.body.getInt("CabinetId"))
            val z = zone(c, r.body.getInt("AccToNastrId"))
            json(arr(readings(z).reversed().map {
                pick(it, "MeterValueId", "CabinetId", "AccToNastrId", "Value", "ValueDescription", "IsProcessed",
                    "CanBeDeleted", "ValueDate", "ValueInsertDate")
                    .put("CabinetId", c.getInt("CabinetId")).put("AccToNastrId", z.getInt("AccToNastrId"))
            }))
        },
        "DELETE /api/Consumer/DeleteMeterValuesCabinet" to { r ->
            val c = myCab(r, r.body.getInt("CabinetId"))
            val mvId = r.body.getInt("MeterValueId")
            val z = zones(c).firstOrNull { z -> readings(z).any { it.getInt("MeterValueId") == mvId } }
                ?: fail("Показник $mvId не знайдено")
            val rd = readings(z).first { it.getInt("MeterValueId") == mvId }
            if (!rd.getBoolean("CanBeDeleted")) fail("Показник $mvId вже оброблено, його не можна видалити")
            z.put("Readings", arr(readings(z).filter { it !== rd }))
            msg("Показник видалено")
        },
        "GET /api/Consumer/GetMeterTariffs/{id}" to { r ->
            json(arr(zones(myCab(r)).flatMap { z ->
                tariffs(z).map { b ->
                    pick(b, "FromLimit", "ToLimit", "TariffValue", "TariffName")
                        .put("AccToNastrId", z.getInt("AccToNastrId")).put("MeterNumber", z.getString("MeterNumber"))
                }
            }))
        },
        "GET /api/Consumer/GetDebts/{id}" to { r ->
            json(arr(periods(myCab(r)).map {
                pick(it, "PeriodId", "PeriodValue", "PeriodLongName", "SaldoN", "SaldoK", "KolEner", "NarahAuto",
                    "NarahHand", "RecAll", "PaymAll", "SubsAll", "RecPsAll", "Values").put("CabinetId", r.id)
            }))
        },
        "GET /api/Consumer/GetPayments/{id}" to { r ->
            json(arr(payments(myCab(r)).reversed().map { pick(it, "Id", "PayDate", "PayedAmount", "ServiceDescription", "StatusDescription") }))
        },
        "GET /api/Consumer/GetPaymentInfo/{id}" to { r ->
            val c = myCab(r)
            json(JSONObject().put("PayeeId", c.getInt("PayeeId")).put("Amount", balance(c))
                .put("Description", "Оплата за електроенергію, договір ${c.getString("ContractNumber")}")
                .put("SuccessUrl", "fenranex://success").put("FailureUrl", "fenranex://failure")
                .put("Abonent", contractJson(c)))
        },
        "POST /api/Consumer/CreatePayment" to { r ->
            val c = myCab(r, r.body.getInt("CabinetId"))
            val amount = round2(r.body.getDouble("Amount"))
            if (amount <= 0) fail("Сума платежу має бути більшою за нуль")
            val order = nextOrderId++
            c.getJSONArray("Payments").put(JSONObject().put("Id", order).put("PayDate", now()).put("PayedAmount", amount)
                .put("ServiceDescription", "Оплата за електроенергію через Portmone").put("StatusDescription", PENDING))
            plain(order)
        },
        "POST /api/portmone/success" to ::portmoneSuccess,
        "POST /api/logs/add" to { r ->
            val message = r.body.optString("Message")
            log += message
            println("LOG [${r.body.optString("LoggerName")}] $message")
            msg("Записано")
        },
        "POST /api/user/sign-up" to ::signUp,
        "GET /api/user/current-user" to { r ->
            val u = r.u
            json(JSONObject().put("Id", u.getInt("Id")).put("FirstName", u.getString("FirstName"))
                .put("LastName", u.getString("LastName"))
                .put("Email", str(u, "Email")?.takeIf { it.isNotBlank() } ?: JSONObject.NULL)
                .put("EmailConfirmed", u.optBoolean("EmailConfirmed", false)).put("PhoneNumber", u.getString("PhoneNumber"))
                .put("PhoneNumberConfirmed", u.getBoolean("PhoneNumberConfirmed")).put("RegistrationType", u.getInt("RegistrationType")))
        },
        "POST /api/user/confirm-phone-number" to { r ->
            val phone = r.body.optString("PhoneNumber").trim()
            val u = users().firstOrNull { it.getString("PhoneNumber") == phone } ?: fail("Користувача з номером $phone не знайдено")
            if (sms.sent[phone] == null || sms.sent[phone] != r.body.optString("Token").trim()) fail("Невірний код підтвердження")
            u.put("PhoneNumberConfirmed", true)
            msg("Номер телефону підтверджено")
        },
        "POST /api/user/send-confirm-sms/{id}" to { r ->
            val u = users().firstOrNull { it.getInt("Id") == r.id } ?: fail("Користувача ${r.id} не знайдено")
            sms.send(u.getString("PhoneNumber"), newCode())
            msg("Код підтвердження надіслано SMS")
        },
    )

    private fun token(r: Req): Answer {
        val name = r.body.optString("UserName").trim()
        val pw = r.body.optString("Password")
        val u = users().firstOrNull {
            name.isNotEmpty() && (it.getString("UserName") == name || it.getString("PhoneNumber") == name) && it.getString("Password") == pw
        } ?: throw ApiError(403, "Невірний логін або пароль", "error")
        val t = UUID.randomUUID().toString().replace("-", "")
        tokens[t] = u.getInt("Id")
        return json(JSONObject().put("access_token", t).put("token_type", "bearer"))
    }

    private fun addContract(r: Req, mismatch: String, matches: (JSONObject) -> Boolean): Answer {
        val number = r.body.optString("ContractNumber").trim()
        val c = cabinets().firstOrNull { it.getString("ContractNumber") == number } ?: fail("Договір № $number не знайдено")
        if (c.getInt("CabinetId") in linkedIds(r.u)) fail("Договір № $number вже додано до вашого облікового запису")
        if (!matches(c)) fail(mismatch)
        r.u.getJSONArray("Cabinets").put(c.getInt("CabinetId"))
        return json(contractJson(c))
    }

    private fun insertReadings(r: Req): Answer {
        val c = myCab(r, r.body.getInt("CabinetId"))
        val sent = r.body.optString("ValuesDate")
        val date = if (Regex("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d.*").matches(sent)) sent.take(19).replace('T', ' ') else now()
        val rows = r.body.getJSONArray("MeterValuesInsertQueryDetails").objs()
            .map { zone(c, it.getInt("AccToNastrId")) to it.getInt("Value") } // all zones checked before any is saved
        if (rows.isEmpty()) fail("Не передано жодного показника")
        if (rows.any { it.second < 0 }) fail("Показник не може бути від'ємним")
        val ids = rows.map { (z, value) ->
            val id = nextReadingId++
            z.getJSONArray("Readings").put(JSONObject().put("MeterValueId", id).put("Value", value)
                .put("ValueDescription", "Особистий кабінет").put("IsProcessed", false).put("CanBeDeleted", true)
                .put("ValueDate", date).put("ValueInsertDate", now()))
            id
        }
        return json(JSONObject().put("MeterValueIds", arr(ids)))
    }

    /** Charges every unprocessed reading: (value - previous reading) kWh priced by the zone's bands, into the current period. */
    private fun calculate(r: Req): Answer {
        val c = myCab(r)
        var kwh = 0
        var sum = 0.0
        for (z in zones(c)) {
            val rs = readings(z)
            rs.forEachIndexed { i, rd ->
                if (!rd.getBoolean("IsProcessed")) {
                    val used = if (i == 0) 0 else maxOf(0, rd.getInt("Value") - rs[i - 1].getInt("Value"))
                    kwh += used
                    sum += round2(price(z, used))
                    rd.put("IsProcessed", true).put("CanBeDeleted", false)
                }
            }
        }
        sum = round2(sum)
        val p = current(c)
        p.put("KolEner", p.getInt("KolEner") + kwh).put("NarahAuto", round2(p.getDouble("NarahAuto") + sum))
            .put("SaldoK", round2(p.getDouble("SaldoK") + sum))
        return json(JSONObject().put("KolEner", kwh).put("Sum", sum).put("Balance", p.getDouble("SaldoK")))
    }

    private fun portmoneSuccess(r: Req): Answer {
        val order = r.query["SHOPORDERNUMBER"]?.toIntOrNull() ?: fail("Не вказано номер замовлення")
        val c = cabinets().firstOrNull { c -> payments(c).any { it.getInt("Id") == order } } ?: fail("Замовлення № $order не знайдено")
        val pay = payments(c).first { it.getInt("Id") == order }
        if (pay.getString("StatusDescription") != PAID) {
            if (portmone.isPaid(order)) {
                val amount = pay.getDouble("PayedAmount")
                val p = current(c)
                p.put("PaymAll", round2(p.getDouble("PaymAll") + amount)).put("SaldoK", round2(p.getDouble("SaldoK") - amount))
                pay.put("StatusDescription", PAID)
            } else pay.put("StatusDescription", UNPAID)
        }
        return json(JSONObject().put("ShopOrderNumber", order).put("StatusDescription", pay.getString("StatusDescription")))
    }

    private fun signUp(r: Req): Answer {
        val b = r.body
        val userName = b.optString("UserName").trim()
        val phone = b.optString("PhoneNumber").trim()
        val pw = b.optString("Password")
        if (userName.isEmpty() || phone.isEmpty() || pw.isEmpty()) fail("Не заповнено логін, номер телефону або пароль")
        if (pw != b.optString("ConfirmPassword")) fail("Паролі не співпадають")
        if (users().any { it.getString("UserName") == userName || it.getString("PhoneNumber") == phone })
            fail("Користувач з таким номером телефону вже зареєстрований")
        val id = (users().maxOfOrNull { it.getInt("Id") } ?: 0) + 1
        data.getJSONArray("Users").put(JSONObject().put("Id", id).put("UserName", userName)
            .put("FirstName", b.optString("FirstName")).put("LastName", b.optString("LastName"))
            .put("Email", str(b, "Email")?.takeIf { it.isNotBlank() } ?: JSONObject.NULL).put("EmailConfirmed", false)
            .put("PhoneNumber", phone).put("PhoneNumberConfirmed", false).put("Password", pw)
            .put("RegistrationType", b.optInt("RegistrationType", 2)).put("Cabinets", JSONArray()))
        sms.send(phone, newCode())
        return json(JSONObject().put("Id", id).put("Message", "Користувача зареєстровано, код підтвердження надіслано SMS"))
    }
}

fun main() {
    val port = ApiServer().start(System.getProperty("apiserver.port", "8080").toInt())
    println("API stand-in listening on http://127.0.0.1:$port")
}
