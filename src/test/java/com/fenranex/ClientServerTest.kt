/*
 * Checks the request layer against ApiServer. A 400 answer reaches the completion subject with its
 * code and appears in the server's log. An expired token is replaced with a new 32-character one
 * before the request proceeds, and a stopped server yields code -1 with a fixed message. Pushing
 * ResponseObjects straight into the request subjects shows how codes map to status, text and
 * Model.balance. Answers are collected into lists or a TestObserver, and the subscriptions are
 * disposed before the assertions.
 */
package com.fenranex

import com.fenranex.Processing.ClientServerGetBalance
import com.fenranex.Processing.ClientServerGetBalanceComplited
import com.fenranex.Processing.ClientServerGetContractsByUserComplited
import com.fenranex.Processing.ClientServerGetToken
import com.fenranex.Processing.ClientServerGetTokenComplited
import com.fenranex.Processing.DeleteContractsByUser
import com.fenranex.Processing.GetContractsByUser
import com.fenranex.Processing.ClientServerSendConfirmSMSComplited
import com.fenranex.Processing.SendConfirmSMS
import com.fenranex.Processing.ResponseObject
import com.fenranex.Processing.StatusResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** HTTPResult's branches and the ViewModel's mapping of answers to messages (J12). */
class ClientServerTest : AppTest() {
    @Test
    fun failedRequestIsReportedToServerLogWithServerMessage() {
        signIn()
        val answers = ArrayList<StatusResponse>()
        // The subscription is made before the request, so the answer cannot be emitted unobserved.
        val subscription = com.fenranex.Processing.ClientServerDeleteContractByUserComplited.subscribe { answers.add(it) }
        DeleteContractsByUser(999)
        // contains is a plain substring test, so the log line's spacing must match the server's
        // format exactly.
        waitUntil("log") { server.log.any { it.contains("URL: /api/Consumer/DeleteContract/999    CODE: 400") } }
        subscription.dispose()
        // single() fails on zero answers or on several, so the failure must be reported exactly
        // once.
        assertEquals(400, answers.single().code)
        assertTrue(answers.single().result.isNotEmpty() && !answers.single().result.contains("Success"))

        // test() returns a TestObserver that records values, so valueCount can be polled without a
        // separate list.
        val sms = ClientServerSendConfirmSMSComplited.test()
        SendConfirmSMS(999)
        waitUntil("SMS answer") { sms.valueCount() > 0 }
        sms.dispose()
        assertEquals(400, sms.values().single().code)
    }

    @Test
    fun expiredTokenGetsNewOneAndNoAnswerIsServerNotResponding() {
        signIn()
        com.fenranex.Model.token = "expired"
        GetContractsByUser()
        waitUntil("new token") { com.fenranex.Model.token != "expired" }
        assertEquals(32, com.fenranex.Model.token.length)
        com.fenranex.Model.token = "expired"
        // The same token renewal must happen for the SMS request.
        SendConfirmSMS(1)
        waitUntil("new token after the SMS request") { com.fenranex.Model.token != "expired" }

        val answers = ArrayList<StatusResponse>()
        val subscription = ClientServerGetContractsByUserComplited.subscribe { answers.add(it) }
        // With the server stopped, the request cannot connect, yet an answer must still be
        // emitted, with code -1.
        server.stop()
        GetContractsByUser()
        waitUntil("no answer") { answers.isNotEmpty() }
        subscription.dispose()
        assertEquals(-1, answers[0].code)
        assertEquals("Сервер не відповідає, спробуйте пізніше...", answers[0].result)
    }

    @Test
    fun viewModelMapsAnswersToMessagesAndModel() {
        val balances = ArrayList<StatusResponse>()
        val tokens = ArrayList<StatusResponse>()
        val b = ClientServerGetBalanceComplited.subscribe { balances.add(it) }
        val t = ClientServerGetTokenComplited.subscribe { tokens.add(it) }
        // No waiting follows these calls, so the mapping must run on the emitting thread before
        // dispose.
        ClientServerGetBalance.onNext(ResponseObject(200, "[Success: -47.84]"))
        ClientServerGetBalance.onNext(ResponseObject(400, "Договір не знайдено"))
        ClientServerGetBalance.onNext(ResponseObject(500, "Server Error"))
        ClientServerGetToken.onNext(ResponseObject(403, "Невірний логін або пароль"))
        b.dispose()
        t.dispose()
        // "[Success: -47.84]" is unwrapped to -47.84 and stored in Model.balance; only the 200
        // answer gets status true.
        assertEquals(-47.84, com.fenranex.Model.balance, 0.001)
        assertEquals(listOf(true, false, false), balances.map { it.status })
        assertEquals(listOf("Договір не знайдено", "Server Error"), balances.drop(1).map { it.result })
        // The 403 text is replaced by the app's own wording, while the 400 and 500 texts pass
        // through unchanged.
        assertEquals("Невірно вказаний логін або пароль", tokens.single().result)
    }
}
