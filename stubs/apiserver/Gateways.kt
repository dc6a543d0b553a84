// Stand-ins for the two outside services the app's API server talks to, used by ApiServer.kt:
// the SMS gateway (prints the confirmation code instead of texting it) and the Portmone payment
// gateway (an order counts as paid only after a test's own call to markPaid).
package apiserver

class SmsGateway {
    /** Phone number -> last code sent to it. */
    val sent: MutableMap<String, String> = mutableMapOf()

    fun send(phone: String, code: String) {
        sent[phone] = code
        println("SMS to $phone: $code")
    }
}

class PortmoneGateway {
    private val paid = mutableSetOf<Int>()

    fun markPaid(order: Int) { paid += order }

    fun isPaid(order: Int): Boolean = order in paid
}
