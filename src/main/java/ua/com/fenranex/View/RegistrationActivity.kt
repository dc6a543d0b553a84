/*
 * Runs the registration screen: it checks the phone, name and password form, sends a sign-up
 * request, then reacts to each response by issuing the next request (token, then current user) and
 * opens the activation screen when the phone is unconfirmed. The subscriptions that drive this
 * chain are created in onStart and disposed in onStop, so responses are handled only while the
 * screen is started. The secureDoubleClick flag is shared by the click handler and every response
 * handler, blocking a second submission until the chain succeeds or fails.
 */
package ua.com.fenranex.View

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.fenranex.Model.TAG
import com.fenranex.Model.currentUser
import com.fenranex.Model.isCreatedNewAccount
import com.fenranex.Model.login
import com.fenranex.Model.password
import com.fenranex.Processing.ClientServerCurrentUserComplited
import com.fenranex.Processing.ClientServerGetTokenComplited
import com.fenranex.Processing.ClientServerIsProcessing
import com.fenranex.Processing.ClientServerSignUpComplited
import com.fenranex.Processing.GetCurrentUser
import com.fenranex.Processing.GetToken
import com.fenranex.Processing.SendConfirmSMS
import com.fenranex.Processing.SignUp
import com.fenranex.R
import com.redmadrobot.inputmask.MaskedTextChangedListener
import com.redmadrobot.inputmask.helper.AffinityCalculationStrategy

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import kotlinx.android.synthetic.main.activity_registration.*

import ua.com.fenranex.Processing.HideKeyboard

class RegistrationActivity : AppCompatActivity() {

    /**
     * Set true once SignUp is sent and cleared when a response ends the chain or the screen
     * restarts, so the button ignores taps in between.
     */
    var secureDoubleClick: Boolean = false
    /**
     * Set by the sign-up response; when true, the current-user step resends the confirmation SMS
     * because the account already existed.
     */
    var userHasAlreadyBeenRegistered: Boolean = false
    var phoneMaskFilled: Boolean = false
    var dispose: CompositeDisposable = CompositeDisposable()
    /**
     * Cleared in onStop, so any later onStart closes the screen instead of showing the form again.
     */
    var isFirstStart: Boolean = true
    var phoneNumberWithOutMask = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration)

        setupPrefixSample()

        imageViewBack.setOnClickListener { this@RegistrationActivity.finish() }
        btnRegistrationAccount.setOnClickListener {

            // Ignores taps while a request chain is still in flight.
            if (secureDoubleClick) {
                return@setOnClickListener
            }

            // Fields are checked in this order and only the first failing one gets focus; only the
            // unfilled phone mask and the password mismatch also show a message.
            if (etPhoneNumber.text.isEmpty()) {
                etPhoneNumber.requestFocus()
            } else if (!phoneMaskFilled) {
                etPhoneNumber.requestFocus()
                tvRegistrationInfo.text = "Невірно введений номер телефону"
            } else if (etSecondName.text.isEmpty()) {
                etSecondName.requestFocus()
            } else if (etFirstName.text.isEmpty()) {
                etFirstName.requestFocus()
            } else if (etNewPassword.text.isEmpty()) {
                etNewPassword.requestFocus()
            } else if (etPasswordConfirm.text.isEmpty()) {
                etPasswordConfirm.requestFocus()
            } else if (etNewPassword.text.toString() != etPasswordConfirm.text.toString()) {
                // Both password fields are cleared on mismatch so the user retypes them together.
                etNewPassword.setText("")
                etPasswordConfirm.setText("")
                etNewPassword.requestFocus()
                tvRegistrationInfo.text = "Паролі не співпадають! Повторіть введення пароля."
            } else {

                /** посылаем запрос на регистрацию пользователя. **/
                HideKeyboard()
                val firstName = etFirstName.text.toString()
                val secondName = etSecondName.text.toString()
                val phoneNumber = etPhoneNumber.text.toString()
                // The form asks for no e-mail address.
                val email = ""
                val password = etNewPassword.text.toString()
                val confirmPassword = etPasswordConfirm.text.toString()
                // The login keeps the mask-extracted value rather than the formatted text, e.g.
                // "+38 (050) 123-45-67" gives "0501234567"; GetToken later reads this model login.
                login = phoneNumberWithOutMask
                // Written fully qualified because the local val password shadows the imported
                // model property of the same name.
                com.fenranex.Model.password = password
                SignUp(
                    firstName,
                    secondName,
                    phoneNumber,
                    password,
                    confirmPassword,
                    email,
                    phoneNumberWithOutMask,
                    2
                )
                // Set after SignUp is called, so a failure inside that call still leaves the
                // button blocked until onStart.
                secureDoubleClick = true

            }
        }
    }


    override fun onStart() {
        secureDoubleClick = false
        // finish() does not return from onStart, so the subscriptions below are still created on a
        // screen that is closing.
        if(!isFirstStart || isCreatedNewAccount) {
            this@RegistrationActivity.finish()
        }
        // A new composite is needed because the one disposed in onStop would immediately dispose
        // anything added to it.
        dispose = CompositeDisposable()

        ClientServerIsProcessing
            .subscribe({ complete ->
                if(complete){
                    // The progress bar mirrors the processing stream: visible while it emits true,
                    // invisible on false.
                    progressBarRegistration.visibility=View.VISIBLE
                }else{
                    progressBarRegistration.visibility=View.INVISIBLE
                }
            }).addTo(dispose)

        ClientServerSignUpComplited
            .subscribe ({ response ->
                Log.d(TAG, "Registration.ClientServerSignUpComplited")
                // A successful sign-up logs in at once with the stored login and model password.
                if(response.status) {
                    tvRegistrationInfo.text="Зачекайте, триває підключення до сервера..."
                    userHasAlreadyBeenRegistered=false
                    GetToken(login, password, true)
                }else{

                    // Code 400 is taken to mean the account already exists: the message is shown,
                    // but the entered credentials are still tried for a token.
                    if (response.code==400){
                        tvRegistrationInfo.text=response.result
                        Toast.makeText(this@RegistrationActivity, response.result, Toast.LENGTH_LONG).show()
                        userHasAlreadyBeenRegistered=true
                        GetToken(login, password, true)
                    }else {
                        // Any other failure ends the chain, so the button is unblocked for another
                        // attempt.
                        secureDoubleClick = false
                        Toast.makeText(this@RegistrationActivity, response.result, Toast.LENGTH_LONG).show()
                        tvRegistrationInfo.text = response.result
                    }
                }
            }).addTo(dispose)

        ClientServerGetTokenComplited
            .subscribe ({ response ->
                Log.d(TAG, "Registration.ClientServerGetTokenComplited")
                if(response.status) {
                    tvRegistrationInfo.text="Зачекайте хвилинку. Триває синхронізація даних..."
                    // The user is fetched only after a token was obtained, since this handler is
                    // the only place GetCurrentUser is called.
                    GetCurrentUser()
                }else{
                    secureDoubleClick = false
                    Toast.makeText(this@RegistrationActivity, response.result, Toast.LENGTH_LONG).show()
                    tvRegistrationInfo.text=response.result
                }
            }).addTo(dispose)


        ClientServerCurrentUserComplited
            .subscribe ({ response ->
                Log.d(TAG, "Registration.ClientServerCurrentUserComplited")
                // The chain ends here whatever the outcome, so the button is unblocked.
                secureDoubleClick = false

                if(response.status) {
                    if(currentUser!=null) {
                        // An unconfirmed phone leads to activation, a confirmed one only shows a
                        // message, and a null user or null phone changes nothing on screen.
                        if((currentUser!!.phoneNumber!=null)&& (!currentUser!!.phoneNumberConfirmed)){
                            tvRegistrationInfo.text=""
                            // A fresh account gets no SMS call here; only the already-registered
                            // path calls SendConfirmSMS with the user's id.
                            if(userHasAlreadyBeenRegistered){
                                SendConfirmSMS(currentUser!!.id)
                            }
                            openActivationActivity()
                        }else if((currentUser!!.phoneNumber!=null)&& (currentUser!!.phoneNumberConfirmed)){
                            tvRegistrationInfo.text="Цей номер вже був зареєстрований і підтверджений"
                        }
                    }
                }else{
                    secureDoubleClick = false
                    Toast.makeText(this@RegistrationActivity, response.result, Toast.LENGTH_LONG).show()
                    tvRegistrationInfo.text=response.result
                }
            }).addTo(dispose)


        super.onStart()
    }

    override fun onStop() {
        // Disposing stops the handlers from touching views while the screen is not visible.
        if(!dispose.isDisposed)dispose.dispose()
        progressBarRegistration.visibility=View.INVISIBLE
        // Marks that the screen has stopped once, which makes the next onStart finish it.
        isFirstStart = false
        super.onStop()
    }

    private fun openActivationActivity() {
        val intent = Intent(this, ActivationActivity::class.java)
        intent.putExtra("key", "Param")
        startActivity(intent)
    }

    /**
     * Installs the phone mask: "+38" is the primary format and the "8" format is an alternative;
     * the PREFIX strategy picks whichever format matches the start of the typed text.
     */
    private fun setupPrefixSample() {
        val affineFormats = mutableListOf<String>(
            "8 ([000]) [000]-[00]-[00]"
        )

        val listener = MaskedTextChangedListener.installOn(
            editText = this.etPhoneNumber,
            primaryFormat = "+38 ([000]) [000]-[00]-[00]",
            affineFormats = affineFormats,
            affinityCalculationStrategy = AffinityCalculationStrategy.PREFIX,
            valueListener = object : MaskedTextChangedListener.ValueListener {
                override fun onTextChanged(
                    maskFilled: Boolean,
                    extractedValue: String,
                    formattedText: String
                ) {
                    logValueListener(maskFilled, extractedValue, formattedText)
                }
            }
        )

        // The hint shows the placeholder text generated from the mask.
        etPhoneNumber.hint = listener.placeholder()
    }

    private fun logValueListener(maskFilled: Boolean, extractedValue: String, formattedText: String) {
        Log.d(TAG, "extractedValue: $extractedValue")
        Log.d(TAG, "maskFilled: $maskFilled")
        Log.d(TAG, "formattedText: $formattedText")
        // Stores the fill state and extracted digits on every change, which the click handler uses
        // for validation and as the login.
        this.phoneMaskFilled = maskFilled
        this.phoneNumberWithOutMask=extractedValue
    }



}
