/*
 * Shows the balance and payment history of the selected cabinet and lets the user start a payment.
 * onStart subscribes to the busy flag and three completion events, then calls GetBalance,
 * GetPayments and GetPaymentInfo. Balance fills the status text and amount hint, payments fill the
 * list, and a created payment sets portmoneStatus to ACTIVE and opens WebActivity. The Pay button
 * picks an amount, stores it in the shared paymentAmount and calls CreatePayment. All
 * subscriptions are dropped in onStop.
 */
package com.fenranex.View

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.fenranex.Adapters.PaymentsAdapter
import com.fenranex.Model.PortmoneStatus
import com.fenranex.Model.TAG
import com.fenranex.Model.balance
import com.fenranex.Model.paymentAmount
import com.fenranex.Model.payments
import com.fenranex.Model.portmoneStatus
import com.fenranex.Model.selectedContractsByUser
import com.fenranex.Processing.CreatePayment
import com.fenranex.Processing.GetBalance
import com.fenranex.Processing.GetPaymentInfo
import com.fenranex.Processing.GetPayments
import com.fenranex.Processing.ClientServerCreatePaymentComplited
import com.fenranex.Processing.ClientServerGetBalanceComplited
import com.fenranex.Processing.ClientServerGetPaymentsComplited
import com.fenranex.Processing.ClientServerIsProcessing
import com.fenranex.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import ua.com.fenranex.Processing.HideKeyboard

class PaymentActivity : AppCompatActivity() {
    var adapterPayments: PaymentsAdapter? = null
    var listviewPayments: ListView? = null

    var dispose = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)

        this.findViewById<ImageView>(R.id.imageViewBack).setOnClickListener {
            finish()
        }

        // Amount rule: a typed value wins, else a positive balance; with neither, the field is set
        // to "1" and nothing is sent, so the next tap pays 1. A typed value that is no number takes
        // the focus and nothing is sent.
        this.findViewById<Button>(R.id.btnPay).setOnClickListener {
            // The cabinet is read when the button is tapped, and the !! throws if no contract is
            // selected at that moment.
            val cabinetId = selectedContractsByUser?.cabinetId!!
            if (this.findViewById<EditText>(R.id.etPaymentAmountValue).text.isNotEmpty()) {
                paymentAmount = this.findViewById<EditText>(R.id.etPaymentAmountValue).text.toString().toDoubleOrNull()
                    ?: run { this.findViewById<EditText>(R.id.etPaymentAmountValue).requestFocus(); return@setOnClickListener }
            } else if (balance > 0) {
                paymentAmount = balance
            } else {
                this.findViewById<EditText>(R.id.etPaymentAmountValue).setText("1")
                return@setOnClickListener
            }
            CreatePayment(cabinetId, paymentAmount)
        }

        listviewPayments = this.findViewById(R.id.listviewPayments)
    }

    override fun onStart() {
        // A fresh composite is made on each start, because the one disposed in onStop would
        // dispose anything added to it later at once.
        dispose = CompositeDisposable()
        ClientServerIsProcessing
            .subscribe {
                findViewById<ProgressBar>(R.id.progressBarPayment).visibility =
                    if (it) View.VISIBLE else View.GONE
            }.addTo(dispose)

        ClientServerGetBalanceComplited.subscribe {
            Log.d(TAG, "ClientServerGetBalanceComplited")
            if (it.status) {
                fillBalance()
            } else {
                Toast.makeText(this, it.result, Toast.LENGTH_LONG).show()
            }
        }.addTo(dispose)

        ClientServerGetPaymentsComplited.subscribe {
            Log.d(TAG, "ClientServerGetGetPaymentsComplited")
            if (it.status) {
                this.HideKeyboard()
                adapterPayments = PaymentsAdapter(this, payments)
                listviewPayments?.adapter = adapterPayments
                adapterPayments?.notifyDataSetChanged()
            } else {
                Toast.makeText(this, it.result, Toast.LENGTH_LONG).show()
            }
        }.addTo(dispose)

        ClientServerCreatePaymentComplited.subscribe {
            Log.d(TAG, "ClientServerCreatePaymentComplited")
            if (it.status) {
                this.HideKeyboard()
                // The payment is marked in progress before WebActivity opens. onStart closes this
                // screen only for SUCCESS or FAILURE, so coming back with ACTIVE reloads the data.
                portmoneStatus = PortmoneStatus.ACTIVE
                val intent = Intent(this, WebActivity::class.java)
                startActivity(intent)
            } else {
                Toast.makeText(this, it.result, Toast.LENGTH_LONG).show()
            }
        }.addTo(dispose)

        super.onStart()

        // These checks run after the subscriptions, so the handlers are in place before any
        // request is sent.
        if (selectedContractsByUser == null) {
            finish()
            return
        }
        val cabinetId = selectedContractsByUser?.cabinetId!!
        // A finished payment outcome closes this screen instead of reloading it.
        if (portmoneStatus == PortmoneStatus.SUCCESS || portmoneStatus == PortmoneStatus.FAILURE) {
            finish()
            return
        }
        GetBalance(cabinetId)
        GetPayments(cabinetId)
        GetPaymentInfo(cabinetId)
    }

    override fun onStop() {
        if (!dispose.isDisposed) {
            dispose.dispose()
        }
        super.onStop()
    }

    /**
     * Picks one of three messages by the sign of balance, with exactly 0.0 meaning no debt. For
     * example, 150.0 gives the debt text with 150.00, and -20.5 gives the overpayment text with
     * -20.50, keeping the minus sign.
     */
    fun fillBalance() {
        val text = when {
            balance > 0.0 -> "Шановний споживачу, Ваша поточна заборгованість за електроенергію складає: ${format(balance, 2)} грн."
            balance < 0.0 -> "Шановний споживачу, переплата за електроенергію по Вашому особовому рахунку становить: ${format(
                balance,
                2
            )} грн."
            else -> "Шановний споживачу, у Вас немає заборгованості за електроенергію."
        }

        this.findViewById<TextView>(R.id.tvPaymentInfoStatus).text = text
        // The hint shows the amount the Pay button sends when the field is left empty and the
        // balance is positive.
        this.findViewById<EditText>(R.id.etPaymentAmountValue).hint = format(balance, 2)
    }

    /**
     * Builds a pattern such as %.2f, so 3.14159 with 2 gives 3.14. The default locale decides the
     * decimal separator.
     */
    private fun format(value: Double, decimals: Int): String {
        return String.format("%.${decimals}f", value)
    }
}
