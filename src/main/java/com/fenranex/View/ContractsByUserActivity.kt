/*
 * Lists the user's contracts and lets the user add a contract through an overlay form. onStart
 * subscribes to the shared ClientServer result streams and only then calls GetContractsByUser.
 * Each handler then updates the list, the organization name or the overlay, and shows the server
 * message in a Toast on failure. addNewContract requests the organization list through GetPups and
 * shows the form, and closeNewContractForm hides it. A successful add or delete triggers a reload
 * of the list. Data is read from the shared contractsByUserObjs and organizationsPups collections
 * when each completion event arrives. Subscriptions are disposed in onStop and rebuilt on the next
 * onStart.
 */
package com.fenranex.View

import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.fenranex.Adapters.ContractsByUserAdapter
import com.fenranex.Model.TAG
import com.fenranex.Model.contractsByUserObjs
import com.fenranex.Model.organizationsPups
import com.fenranex.Processing.AddContractByLastPayment
import com.fenranex.Processing.AddContractByMeterNumber
import com.fenranex.Processing.GetContractsByUser
import com.fenranex.Processing.GetPups
import com.fenranex.Processing.StatusResponse
import com.fenranex.Processing.ClientServerAddContractByLastPaymentComplited
import com.fenranex.Processing.ClientServerAddContractByMeterNumberComplited
import com.fenranex.Processing.ClientServerDeleteContractByUserComplited
import com.fenranex.Processing.ClientServerGetContractsByUserComplited
import com.fenranex.Processing.ClientServerGetPupsComplited
import com.fenranex.Processing.ClientServerIsProcessing
import com.fenranex.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import ua.com.fenranex.Processing.HideKeyboard

class ContractsByUserActivity : AppCompatActivity() {
    /**
     * Replaced by a new adapter on every successful non-empty load rather than updated in place.
     */
    var adapterContractsByUser: ContractsByUserAdapter? = null
    var listviewContractsByUser: ListView? = null
    var dispose = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contracts_by_user)
        listviewContractsByUser = findViewById<ListView>(R.id.listviewContractsByUser)
        findViewById<ImageView>(R.id.imageViewBack).setOnClickListener(View.OnClickListener {
            finish()
        })

        findViewById<ImageView>(R.id.imgAddNewContract).setOnClickListener(View.OnClickListener {
            addNewContract()
        })

        // Tapping the overlay background closes the form, just like the close button.
        findViewById<FrameLayout>(R.id.flAddNewContractForm).setOnClickListener(View.OnClickListener {
            closeNewContractForm()
        })
        findViewById<Button>(R.id.btnCloseAddContract).setOnClickListener(View.OnClickListener {
            closeNewContractForm()
        })

        // Switching the confirmation mode clears the code field and changes its keyboard: plain
        // text for a meter number, a decimal number for the last payment amount.
        findViewById<RadioButton>(R.id.rbtnMeterNumber).setOnClickListener(View.OnClickListener {
            findViewById<EditText>(R.id.etConfirmationCode).setInputType(InputType.TYPE_CLASS_TEXT)
            findViewById<EditText>(R.id.etConfirmationCode).setText("")
            findViewById<EditText>(R.id.etConfirmationCode).setHint("Номер лічильника")
        })
        findViewById<RadioButton>(R.id.rbtnLastPayment).setOnClickListener(View.OnClickListener {
            findViewById<EditText>(R.id.etConfirmationCode).setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
            findViewById<EditText>(R.id.etConfirmationCode).setText("")
            findViewById<EditText>(R.id.etConfirmationCode).setHint("Сума останньої оплати")
        })

        findViewById<Button>(R.id.btnAddContract).setOnClickListener(View.OnClickListener {
            // A contract number shorter than 14 characters moves the focus to that field and sends
            // nothing.
            if (findViewById<EditText>(R.id.etContractNumber).text.length < 14) {
                findViewById<EditText>(R.id.etContractNumber).requestFocus()
                return@OnClickListener
            }
            // The confirmation code must not be empty in either mode.
            if (findViewById<EditText>(R.id.etConfirmationCode).text.length < 1) {
                findViewById<EditText>(R.id.etConfirmationCode).requestFocus()
                return@OnClickListener
            }
            val contractNumber = findViewById<EditText>(R.id.etContractNumber).text.toString()
            val confirmationCode = findViewById<EditText>(R.id.etConfirmationCode).text.toString()
            // Default organization id, used when no organization list is loaded
            var pupsID = 12
            // Only the first loaded organization is used; an empty list keeps the default.
            if (organizationsPups.size > 0)
                pupsID = organizationsPups[0].pupsId
            // Any state other than the meter-number button being checked is sent as a last-payment
            // request with the code parsed as a Double; a code that is no number takes the focus.
            if (findViewById<RadioButton>(R.id.rbtnMeterNumber).isChecked)
                AddContractByMeterNumber(contractNumber, confirmationCode, pupsID)
            else
                AddContractByLastPayment(contractNumber, confirmationCode.toDoubleOrNull()
                    ?: run { findViewById<EditText>(R.id.etConfirmationCode).requestFocus(); return@OnClickListener }, pupsID)
        })
    }

    override fun onStart() {
        // The previous container was disposed in onStop and cannot take new subscriptions.
        dispose = CompositeDisposable()
        ClientServerIsProcessing
            .subscribe { isProcessing: Boolean ->
                findViewById<View>(R.id.progressBarContractsByUser).setVisibility(if (isProcessing) View.VISIBLE else View.GONE)
            }.addTo(dispose)
        ClientServerGetContractsByUserComplited
            .subscribe { response: StatusResponse ->
                Log.d(TAG, "ContractsByUser.ClientServerGetContractsByUserComplited")
                if (response.status) {
                    HideKeyboard()
                    // An empty contract list clears the adapter and opens the add form right away,
                    // so a user with no contracts is led straight to adding one.
                    if (contractsByUserObjs.size == 0) {
                        listviewContractsByUser?.adapter = null
                        addNewContract()
                    } else {
                        adapterContractsByUser = ContractsByUserAdapter(this, contractsByUserObjs)
                        listviewContractsByUser?.adapter = adapterContractsByUser

                        adapterContractsByUser?.notifyDataSetChanged()
                    }
                } else
                    Toast.makeText(this, response.result, Toast.LENGTH_LONG).show()
            }.addTo(dispose)
        // A successful delete reloads the list, which runs the handler above again.
        ClientServerDeleteContractByUserComplited
            .subscribe { response: StatusResponse ->
                if (response.status) {
                    GetContractsByUser()
                } else
                    Toast.makeText(this, response.result, Toast.LENGTH_LONG).show()
            }.addTo(dispose)
        ClientServerGetPupsComplited
            .subscribe { response: StatusResponse ->
                if (response.status) {
                    // Only the first organization's name is shown, matching the id that the add
                    // button sends.
                    if (organizationsPups.size > 0) {
                        findViewById<TextView>(R.id.tvPupsName).setText(organizationsPups[0].pupsName)
                    }
                } else
                    Toast.makeText(this, response.result, Toast.LENGTH_LONG).show()
            }.addTo(dispose)
        ClientServerAddContractByMeterNumberComplited
            .subscribe { response: StatusResponse ->
                if (response.status) {
                    // After a successful add, the form is closed before the reload so the
                    // refreshed list is visible.
                    closeNewContractForm()
                    GetContractsByUser()
                } else
                    Toast.makeText(this, response.result, Toast.LENGTH_LONG).show()
            }.addTo(dispose)
        ClientServerAddContractByLastPaymentComplited
            .subscribe { response: StatusResponse ->
                if (response.status) {
                    // Same handling as the meter-number path: close the form, then reload the
                    // list.
                    closeNewContractForm()
                    GetContractsByUser()
                } else
                    Toast.makeText(this, response.result, Toast.LENGTH_LONG).show()
            }.addTo(dispose)

        super.onStart()
        // The load request is issued only after all subscriptions exist, so its completion reaches
        // the handlers above.
        GetContractsByUser()
    }

    override fun onStop() {
        // Stops result handlers from touching the views while the screen is not started.
        if (!dispose.isDisposed) dispose.dispose()
        super.onStop()
    }

    fun closeNewContractForm() {
        // The keyboard is hidden first because the form's fields may still hold focus when it
        // disappears.
        HideKeyboard()
        findViewById<FrameLayout>(R.id.flAddNewContractForm).setVisibility(View.INVISIBLE)
    }

    private fun addNewContract() {
        // Organizations are requested each time the form opens; the name label updates when
        // ClientServerGetPupsComplited reports success.
        GetPups()
        findViewById<FrameLayout>(R.id.flAddNewContractForm).setVisibility(View.VISIBLE)
    }
}
