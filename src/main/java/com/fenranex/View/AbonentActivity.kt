/*
 * Shows the selected contract's owner, address, number, latest meter readings, status and balance,
 * all read from shared global model state. `onStart` subscribes to the request-completion streams
 * and then either requests the contract list or asks for the three per-contract values of the
 * selected contract. Each completion handler fills its own views, or shows the result text in a
 * toast on failure. `onStop` and every `open…Activity` method clear `isActive`, so responses that
 * arrive while this screen is hidden are ignored. A pending payment outcome is shown once in an
 * overlay and then reset to `OFF`.
 */
package com.fenranex.View

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.fenranex.Model.PortmoneStatus
import com.fenranex.Model.TAG
import com.fenranex.Model.balance
import com.fenranex.Model.contractStatus
import com.fenranex.Model.contractsByUserObjs
import com.fenranex.Model.lastMeterValuesObjs
import com.fenranex.Model.portmoneStatus
import com.fenranex.Model.selectedContractsByUser
import com.fenranex.Processing.GetBalance
import com.fenranex.Processing.GetContractStatus
import com.fenranex.Processing.GetContractsByUser
import com.fenranex.Processing.GetLastMeterValues
import com.fenranex.Processing.ClientServerGetBalanceComplited
import com.fenranex.Processing.ClientServerGetContractStatusComplited
import com.fenranex.Processing.ClientServerGetContractsByUserComplited
import com.fenranex.Processing.ClientServerGetLastMeterValuesComplited
import com.fenranex.Processing.ClientServerIsProcessing
import com.fenranex.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_abonent.*

internal fun Double.format(digits: Int) = String.format("%.${digits}f", this)
class AbonentActivity : AppCompatActivity() {
    // Holds every subscription for one start–stop cycle. It is replaced in `onStart` because
    // RxJava disposes anything added to an already disposed composite at once.
    var dispose = CompositeDisposable()
    // Makes the contract chooser open automatically at most once, when the first successful list
    // response is empty.
    var isFirstStart: Boolean = true
    // Starts true and is set again when the user taps change-contract. `onStart` requests the
    // contract list only while this is true and nothing is cached, then clears it.
    var isFullReload: Boolean = true
    // Gates the completion handlers. While false, a response neither touches views nor opens the
    // chooser.
    var isActive: Boolean = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_abonent)
        imageViewBack.setOnClickListener {
            finish()
        }
        fl2.setOnClickListener {
            openCounterActivity()
        }
        fl4.setOnClickListener{
            openPaymentActivity()
        }
        fl3.setOnClickListener{
            openTariffActivity()
        }
        fl1.setOnClickListener{
            openKartotekaActivity()
        }
        fl5.setOnClickListener{
            openStatisticsActivity()
        }
        imgChangeContract.setOnClickListener {
            // Re-arms the full reload, so that on return `onStart` fetches the list again if it is
            // still empty.
            isFullReload = true
            openContractsByUserActivity()
        }
        flPayStatus.setOnClickListener {
            // The overlay is hidden rather than removed, so `onStart` can show it again for a
            // later payment outcome.
            flPayStatus.visibility = View.INVISIBLE
        }
    }
    override fun onStart() {
        isActive = true
        dispose = CompositeDisposable()
        // The progress bar mirrors the shared processing flag for as long as this subscription
        // lives.
        val disposableIsProcessing = ClientServerIsProcessing.subscribe { boolean ->
            progressBarAbonent.visibility = if(boolean) ProgressBar.VISIBLE else ProgressBar.GONE
        }
        disposableIsProcessing.addTo(dispose)
        val disposableContracts = ClientServerGetContractsByUserComplited.subscribe { response ->
            if (!isActive) return@subscribe
            Log.d(TAG, "Abonent.ClientServerGetContractsByUserComplited")
            if (response.status) {
                // Selects the first contract when none is chosen. For example, three contracts and
                // no selection give `contractsByUserObjs[0]`. An empty list on the first start
                // opens the chooser instead.
                if (selectedContractsByUser == null && contractsByUserObjs.size > 0)
                    selectedContractsByUser = contractsByUserObjs[0]
                else if (contractsByUserObjs.size == 0 && isFirstStart) {
                    openContractsByUserActivity()
                    isFirstStart = false
                }
                // With a selection, these three requests report back through the meter, status and
                // balance streams subscribed below. The header is refilled either way.
                if (contractsByUserObjs.size > 0) {
                    if (selectedContractsByUser != null) {
                        GetLastMeterValues(selectedContractsByUser!!.cabinetId)
                        GetContractStatus(selectedContractsByUser!!.cabinetId)
                        GetBalance(selectedContractsByUser!!.cabinetId)
                    }
                    fillContractByUser()
                }
            } else{
                Toast.makeText(this, response.result, Toast.LENGTH_LONG).show()
            }
        }
        disposableContracts.addTo(dispose)
        val disposableMeterValues = ClientServerGetLastMeterValuesComplited.subscribe { response ->
            if (!isActive) return@subscribe
            Log.d(TAG, "ClientServerGetLastMeterValuesComplited")
            if (response.status) {
                fillLastMeterValues()
            }
            else
                Toast.makeText(this, response.result, Toast.LENGTH_LONG).show()
        }
        disposableMeterValues.addTo(dispose)
        val disposableContractStatus = ClientServerGetContractStatusComplited.subscribe { response ->
            if (!isActive) return@subscribe
            Log.d(TAG, "ClientServerGetContractStatusComplited")
            if (response.status) {
                fillContractStatus()
            }
            else
                Toast.makeText(this, response.result, Toast.LENGTH_LONG).show()
        }
        disposableContractStatus.addTo(dispose)
        val disposableBalance = ClientServerGetBalanceComplited.subscribe { response ->
            if (!isActive) return@subscribe
            Log.d(TAG, "ClientServerGetBalanceComplited")
            if (response.status) {
                fillBalance()
            }
            else
                Toast.makeText(this, response.result, Toast.LENGTH_LONG).show()
        }
        disposableBalance.addTo(dispose)
        // All subscriptions are in place before any request below is issued, so no completion is
        // missed.
        super.onStart()
        // Only `SUCCESS` and `FAILURE` show the overlay, with a success or warning image.
        // Resetting to `OFF` keeps the overlay from reappearing on the next start.
        if (portmoneStatus == PortmoneStatus.SUCCESS || portmoneStatus == PortmoneStatus.FAILURE){
            if (portmoneStatus == PortmoneStatus.SUCCESS) {
                imgPayStatus.setImageResource(R.drawable.success)
                tvPayStatus.text = "Дякуємо за оплату! \n" +
                        "Інформація про зарахування коштів буде змінена протягом кількох хвилин."
            }
            else if (portmoneStatus == PortmoneStatus.FAILURE) {
                imgPayStatus.setImageResource(R.drawable.warning)
                tvPayStatus.text = "Якщо Ви під час оплати випадково закрили сторінку «Portmone», не хвилюйтесь! \n" +
                        "Якщо оплата пройшла успішно, то впродовж доби, Ваш баланс буде змінено."
            }
            portmoneStatus = PortmoneStatus.OFF;
            flPayStatus.visibility = View.VISIBLE
        }
        // The first load, or a reload after changing contract with no cached list, fetches the
        // contracts. Otherwise the cached list is reused and only the per-contract values are
        // refreshed. With an empty list and no reload pending, nothing is requested.
        if (isFullReload && contractsByUserObjs.size == 0) {
            isFullReload = false
            GetContractsByUser()
        }
        else if (contractsByUserObjs.size > 0) {
            if (selectedContractsByUser != null) {
                GetLastMeterValues(selectedContractsByUser!!.cabinetId)
                GetContractStatus(selectedContractsByUser!!.cabinetId)
                GetBalance(selectedContractsByUser!!.cabinetId)
            }
            fillContractByUser()
        }
    }
    override fun onStop() {
        // Cleared before disposing, so a handler already in flight returns early.
        isActive = false
        if (!dispose.isDisposed) dispose.dispose()
        super.onStop()
    }

    // Leaves the header unchanged when no contract is selected.
    private fun fillContractByUser() {
        if (selectedContractsByUser != null) {
            tvOperatorOrganizationName.text = "споживача електроенергії"
            tvOwnerName.text = selectedContractsByUser!!.ownerName
            tvAddress.text = selectedContractsByUser!!.address
            tvContractNumber.text = selectedContractsByUser!!.contractNumber
        }
    }
    // The layout follows the reading count: index 0 is day, 1 night and 2 peak. One reading hides
    // the night and peak rows and uses a generic label. Two readings show night, and three show
    // night and peak. Any other count, including zero, leaves the views as they were.
    private fun fillLastMeterValues() {
        if (lastMeterValuesObjs.size == 1) {
            loLastNightValue.visibility = View.GONE
            loLastPeakValue.visibility = View.GONE
            tvDayLast.text = "Показ"
            tvDayLastValue.text = "${lastMeterValuesObjs[0].value}"
        }
        else if (lastMeterValuesObjs.size == 2) {
            loLastNightValue.visibility = View.VISIBLE
            loLastPeakValue.visibility = View.GONE
            tvDayLast.text = "Т2 - день"
            tvNight.text = "Т1 - ніч"
            tvDayLastValue.text = "${lastMeterValuesObjs[0].value}"
            tvNightLastValue.text = "${lastMeterValuesObjs[1].value}"
        }
        else if (lastMeterValuesObjs.size == 3) {
            loLastNightValue.visibility = View.VISIBLE
            loLastPeakValue.visibility = View.VISIBLE
            tvDayLast.text = "Т2 - день"
            tvNight.text = "Т1 - ніч"
            tvPeak.text = "Т3 - пік"
            tvDayLastValue.text = "${lastMeterValuesObjs[0].value}"
            tvNightLastValue.text = "${lastMeterValuesObjs[1].value}"
            tvPeakLastValue.text = "${lastMeterValuesObjs[2].value}"
        }
    }

    private fun fillContractStatus() {
        // Displays whatever the status request last stored in the shared global.
        tvAbonentStatusValue.text = contractStatus
    }
    private fun fillBalance() {
        // Formats to two decimals with the default locale, so 123.456 shows as "123.46", or
        // "123,46" where the comma is the decimal separator.
        tvBalanceValue.text = "${balance.format(2)} грн."
    }
    private fun openCounterActivity() {
        // Each `open…Activity` method clears `isActive` before starting its screen, so a response
        // arriving before `onStop` cannot refill views or launch the chooser on top of it.
        isActive = false
        val intent = Intent(this, CounterActivity::class.java)
        intent.putExtra("key", "Param")
        startActivity(intent)
    }
    private fun openContractsByUserActivity() {
        isActive = false
        val intent = Intent(this, ContractsByUserActivity::class.java)
        intent.putExtra("key", "Param")
        startActivity(intent)
    }
    private fun openPaymentActivity() {
        isActive = false
        val intent = Intent(this, PaymentActivity::class.java)
        intent.putExtra("key", "Param")
        startActivity(intent)
    }
    private fun openTariffActivity() {
        isActive = false
        val intent = Intent(this, TariffsActivity::class.java)
        intent.putExtra("key", "Param")
        startActivity(intent)
    }
    private fun openStatisticsActivity() {
        isActive = false
        val intent = Intent(this, StatisticsActivity::class.java)
        intent.putExtra("key", "Param")
        startActivity(intent)
    }
    private fun openKartotekaActivity() {
        isActive = false
        val intent = Intent(this, KartotekaActivity::class.java)
        intent.putExtra("key", "Param")
        startActivity(intent)
    }
    private fun launchMarket() {
        // Opens this app's store page by its package name, and shows a toast if no installed app
        // can handle the intent.
        val uri = Uri.parse("market://details?id=$packageName")
        val myAppLinkToMarket = Intent(Intent.ACTION_VIEW, uri)
        try {
            startActivity(myAppLinkToMarket)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show()
        }
    }
}
