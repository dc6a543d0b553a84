package com.fenranex

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ListView
import com.fenranex.Model.PortmoneStatus
import com.fenranex.Model.paymentInfoObj
import com.fenranex.Model.portmoneStatus
import com.fenranex.Processing.ClientServerIsProcessing
import com.fenranex.View.PaymentActivity
import com.fenranex.View.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J8 Payments: PaymentActivity, PaymentsAdapter, WebActivity and the banner on the account screen. */
class PaymentActivityTest : AccountScreenTest() {
    @Test
    fun payingTheDebtThroughPortmoneThanksOnTheAccountScreen() {
        val pay = openTile(openAccount(), R.id.fl4, PaymentActivity::class.java)
        val list = pay.findViewById<ListView>(R.id.listviewPayments)
        // All three are awaited together because balance, payment list and payment info come from
        // separate server routes (GetBalance, GetPayments, GetPaymentInfo).
        waitUntil("balance, payments and payment info") {
            pay.text(R.id.tvPaymentInfoStatus).contains(money(411.36)) && list.adapter?.count == 3 && paymentInfoObj != null
        }
        // GetPayments returns the stored payments reversed, so row 0 is the last one stored.
        assertEquals(money(500.0), row(list, 0).text(R.id.tvPaymentValue)) // newest first
        assertEquals("Статус: Сплачено", row(list, 0).text(R.id.tvPaymentStatus))

        pay.click(R.id.btnPay) // empty field: the debt is paid
        val web = followOpened(WebActivity::class.java)
        // The server numbers new orders from one above the larger of 1000 and the highest seeded
        // id, so the first order of a run is 1001 when the seeded ids are lower.
        val order = orders(101).last()
        assertEquals(1001, order.getInt("Id"))
        assertEquals(411.36, order.getDouble("PayedAmount"), 0.001)

        // Only after markPaid does the server's portmone success route mark the order paid;
        // without it, that route would set the order to unpaid.
        server.portmone.markPaid(1001)
        val page = webView(web.window.decorView)!!
        // the gateway's redirect loads in the page and fails there, as the app's result address
        assertFalse(shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "fenranex://success"))
        shadowOf(page).webViewClient.onReceivedError(page, -10, "", "fenranex://success")
        assertEquals(PortmoneStatus.SUCCESS, portmoneStatus)
        assertTrue(web.isFinishing)
        waitUntil("the server has the order paid") { order.getString("StatusDescription") == "Сплачено" }
        // The success route adds the order amount to PaymAll and subtracts it from SaldoK: 500 +
        // 411.36 = 911.36, and 411.36 - 411.36 = 0.
        assertEquals(911.36, period(101).getDouble("PaymAll"), 0.001)
        assertEquals(0.0, period(101).getDouble("SaldoK"), 0.001)

        assertTrue("the payment screen closes on return", back().isFinishing)
        val account = back()
        assertEquals(View.VISIBLE, account.findViewById<View>(R.id.flPayStatus).visibility)
        assertTrue(account.text(R.id.tvPayStatus).startsWith("Дякуємо за оплату!"))
        // GetBalance now reads the period's SaldoK, formatted as 0.00.
        waitUntil("new balance") { account.text(R.id.tvBalanceValue) == "${money(0.0)} грн." }
    }

    @Test
    fun withoutDebtTheFieldGetsOneAndNothingIsSentThenATypedAmountIsPaid() {
        val overpaid = openTile(chooseContract(openAccount(), 1), R.id.fl4, PaymentActivity::class.java) // balance -47.84
        val progress = overpaid.findViewById<View>(R.id.progressBarPayment)
        // The wait for the progress bar to be gone makes the later GONE checks meaningful, since a
        // request started by the button would show it again.
        waitUntil("overpayment shown, requests answered") {
            overpaid.text(R.id.tvPaymentInfoStatus).contains("переплата") && progress.visibility == View.GONE
        }
        overpaid.click(R.id.btnPay)
        assertEquals("no request started", View.GONE, progress.visibility)
        assertEquals("1", overpaid.text(R.id.etPaymentAmountValue))
        overpaid.type(R.id.etPaymentAmountValue, ".")
        overpaid.click(R.id.btnPay)
        assertEquals("no number: no request started", View.GONE, progress.visibility)
        assertTrue(overpaid.findViewById<View>(R.id.etPaymentAmountValue).isFocused)
        // Ids 4 to 7 are the contract's seeded payments; no new id means CreatePayment was never
        // called.
        assertEquals(listOf(4, 5, 6, 7), orders(102).map { it.getInt("Id") })

        overpaid.type(R.id.etPaymentAmountValue, "100.5")
        overpaid.click(R.id.btnPay)
        val web = followOpened(WebActivity::class.java)
        // CreatePayment rounds the amount to two decimals and refuses zero or less, so 100.5 is
        // stored unchanged.
        assertEquals(100.5, orders(102).last().getDouble("PayedAmount"), 0.001)

        val page = webView(web.window.decorView)!!
        // Records each true value that ClientServerIsProcessing emits while the failure address is
        // handled; the test expects none.
        val requests = ClientServerIsProcessing.filter { it }.test()
        shadowOf(page).webViewClient.onReceivedError(page, -10, "", "fenranex://failure")
        requests.dispose()
        assertEquals("a failed payment is not reported as paid", 0, requests.valueCount())
        assertEquals(PortmoneStatus.FAILURE, portmoneStatus)
        assertTrue(web.isFinishing)
    }

    /**
     * Searches depth-first from the decor view for the first WebView and gives null if the tree
     * has none.
     */
    private fun webView(v: View): WebView? = v as? WebView
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }
}
