/*
 * Signs a user in with a login and password. The OK button checks both fields, hides the keyboard
 * and calls GetToken. onStart subscribes to the shared ClientServerIsProcessing and
 * ClientServerGetTokenComplited streams to show progress and handle the result: success saves the
 * entered credentials and opens AbonentActivity, failure shows the server message and re-enables
 * the button. Subscriptions live in a CompositeDisposable that is rebuilt in each onStart and
 * disposed in onStop, so results reach the screen only while it is started.
 */
package com.fenranex.View

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.fenranex.Model.TAG
import com.fenranex.Model.isCreatedNewAccount
import com.fenranex.Model.preferencesHelper
import com.fenranex.Processing.GetToken
import com.fenranex.Processing.StatusResponse
import com.fenranex.Processing.ClientServerGetTokenComplited
import com.fenranex.Processing.ClientServerIsProcessing
import com.fenranex.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import ua.com.fenranex.Processing.HideKeyboard
import ua.com.fenranex.Processing.PreferencesHelper
import ua.com.fenranex.View.RegistrationActivity
import com.fenranex.Processing.saveAuthorizationData

class AuthorizationActivity : AppCompatActivity() {
    /**
     * Blocks a second token request while one is pending; it is set after GetToken and cleared on
     * every start and on a failed response.
     */
    private var secureDoubleClick = false
    var dispose = CompositeDisposable()
    var isFirstStart = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authorization)
        findViewById<Button>(R.id.btnOK).setOnClickListener(View.OnClickListener {
            // Taps are ignored while a request is outstanding.
            if (getSecureDoubleClick()) return@OnClickListener
            // Login is checked before password, so when both are empty the focus lands on the
            // login field and no request is sent.
            if (findViewById<EditText>(R.id.etLogin).text.length == 0) {
                findViewById<EditText>(R.id.etLogin).requestFocus()
                return@OnClickListener
            }
            if (findViewById<EditText>(R.id.etPassword).text.length == 0) {
                findViewById<EditText>(R.id.etPassword).requestFocus()
                return@OnClickListener
            }

            HideKeyboard()
            val userName = findViewById<EditText>(R.id.etLogin).text.toString()
            val password = findViewById<EditText>(R.id.etPassword).text.toString()
            // Clears the previous error text before a new attempt.
            findViewById<TextView>(R.id.tvInformation).setText("")
            GetToken(userName, password, true)
            setSecureDoubleClick(true)
        })

        findViewById<TextView>(R.id.tvStartRegistration).setOnClickListener(View.OnClickListener {
            openRegistrationActivity()
        })

        // The shared preferences helper is created and loaded only if no instance exists yet, so
        // later creations of this screen reuse it.
        if (preferencesHelper == null) {
            preferencesHelper = PreferencesHelper()
            preferencesHelper!!.loadMarketStatus()
        }
    }

    override fun onStart() {
        // Re-enables the OK button each time the screen becomes visible again.
        setSecureDoubleClick(false)
        // Any start after the first finishes the activity unless an account was just created; the
        // rest of onStart still runs.
        if (!isFirstStart && !isCreatedNewAccount)
            finish()
        // A fresh container is needed because a disposed CompositeDisposable immediately disposes
        // anything added to it.
        dispose = CompositeDisposable()
        ClientServerIsProcessing
            .subscribe { isProcessing: Boolean ->
                if (isProcessing)
                    findViewById<ProgressBar>(R.id.progressBarAbonent).setVisibility(View.VISIBLE)
                else
                    findViewById<ProgressBar>(R.id.progressBarAbonent).setVisibility(View.INVISIBLE)
            }.addTo(dispose)
        ClientServerGetTokenComplited
            .subscribe { response: StatusResponse ->
                Log.d(TAG, "Authorization.ClientServerGetTokenComplited");
                if (response.status) {
                    // Credentials are read back from the fields when the response arrives, so what
                    // gets saved is the text present at that moment.
                    val userName = findViewById<EditText>(R.id.etLogin).text.toString()
                    val password = findViewById<EditText>(R.id.etPassword).text.toString()

                    saveAuthorizationData(userName, password)
                    openAbonentActivity()

                } else {
                    setSecureDoubleClick(false)
                    Toast.makeText(this, response.result, Toast.LENGTH_LONG).show()
                    findViewById<TextView>(R.id.tvInformation).setText(response.result)
                }
            }.addTo(dispose)

        // The flag is cleared before navigating, so it causes only one jump to AbonentActivity.
        if (isCreatedNewAccount) {
            isCreatedNewAccount = false
            openAbonentActivity()
        }

        super.onStart()
    }

    override fun onStop() {
        // No more events will arrive after disposal, so the progress bar is hidden here rather
        // than left to the processing stream.
        if (!dispose.isDisposed) dispose.dispose()
        findViewById<ProgressBar>(R.id.progressBarAbonent).setVisibility(View.INVISIBLE)
        // Makes the next onStart finish this screen unless a new account was created.
        isFirstStart = false
        super.onStop()
    }

    private fun openAbonentActivity() {
        val intent = Intent(this, AbonentActivity::class.java)
        intent.putExtra("key", "Param Text")
        startActivity(intent)
    }

    private fun openRegistrationActivity() {
        val intent = Intent(this, RegistrationActivity::class.java)
        intent.putExtra("key", "Param")
        startActivity(intent)
    }

    fun getSecureDoubleClick(): Boolean {
        return secureDoubleClick
    }

    fun setSecureDoubleClick(value: Boolean) {
        secureDoubleClick = value
    }
}
