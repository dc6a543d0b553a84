/*
 * Start screen that resumes a saved session or sends the user to authorization. On creation it
 * reads the app version, ensures the shared ViewModel exists, wires three buttons and tries an
 * automatic token request. Between onStart and onStop it subscribes to two streams. A processing
 * flag drives the progress bar and the click guard. A token result opens AbonentActivity on
 * success or AuthorizationActivity on failure.
 */
package com.fenranex

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.messaging.FirebaseMessaging
import com.fenranex.Model.TAG
import com.fenranex.Model.contractsByUserObjs
import com.fenranex.Model.login
import com.fenranex.Model.password
import com.fenranex.Model.selectedContractsByUser
import com.fenranex.Model.token
import com.fenranex.Model.versionOfProgramm
import com.fenranex.Model.viewModel
import com.fenranex.Processing.ClientServerGetTokenComplited
import com.fenranex.Processing.ClientServerIsProcessing
import com.fenranex.Processing.GetToken
import com.fenranex.Processing.StatusResponse
import com.fenranex.Processing.loadAuthorizationData
import com.fenranex.Processing.saveAuthorizationData
import com.fenranex.View.AbonentActivity
import com.fenranex.View.AuthorizationActivity
import com.fenranex.ViewModel.ViewModel

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class MainActivity : AppCompatActivity() {
    /**
     * Click guard: the first accepted tap sets it true so repeated taps are ignored; onStart
     * clears it and every processing-flag emission overwrites it.
     */
    var secureDoubleClick: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Requests the FCM registration token asynchronously; a failed task is only logged and
        // does not affect the login flow below.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.w(TAG, "Fetching FCM registration token failed", task.exception)
                return@addOnCompleteListener
            }
            // Get new FCM registration token
            val result = task.result
        }
        try {
            // Version lookup for this app's own package; on failure only the stack trace is
            // printed, leaving versionOfProgramm and the label unchanged.
            val pInfo: PackageInfo =
                applicationContext.packageManager.getPackageInfo(packageName, 0)
            versionOfProgramm = pInfo.versionName
            findViewById<TextView>(R.id.tvVersionName).text = "Версія програми: $versionOfProgramm"
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // Creates the shared ViewModel only once, so a recreated activity keeps the existing
        // instance.
        if (viewModel == null)
            viewModel = ViewModel()


        findViewById<Button>(R.id.btnReSignIn).setOnClickListener {
            if (!secureDoubleClick) {
                secureDoubleClick = true
                // Overwrites stored credentials with empty strings and clears the in-memory
                // session (credentials, token, contract list and selection) before showing
                // authorization.
                saveAuthorizationData(
                    "",
                    ""
                )
                login = ""
                password = ""
                token = ""
                contractsByUserObjs.clear()
                selectedContractsByUser = null
                openAuthorizationActivity()
            }
        }

        findViewById<Button>(R.id.btnExit).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.btnContinue).setOnClickListener {
            if (!secureDoubleClick) {
                secureDoubleClick = true
                // Same decision as the automatic attempt in onCreate; login and password are read
                // only after loadAuthorizationData has run.
                if (loadAuthorizationData()) // if there is authorizationData inside realm DB
                    GetToken(login, password, true)
                else
                    openAuthorizationActivity()
            }
        }

        // Runs on every creation, before onStart registers the result handlers.
        if (loadAuthorizationData()) // if there is authorizationData inside realm DB
            GetToken(login, password, true)
        else
            openAuthorizationActivity()
    }

    /**
     * Recreated in onStart because a CompositeDisposable already disposed in onStop would
     * immediately dispose anything added to it.
     */
    var dispose: CompositeDisposable = CompositeDisposable()
    override fun onStart() {
        dispose = CompositeDisposable()
        // Re-enables taps on each return to the screen; the processing subscription below then
        // keeps the guard equal to the flag.
        secureDoubleClick = false
        ClientServerIsProcessing //(sub) listening on flag ClientServerIsProcessing with loading progress
            .subscribe { it: Boolean ->
                secureDoubleClick = it
                findViewById<ProgressBar>(R.id.progressBarMain).visibility =
                    if (it) View.VISIBLE else View.GONE
            }.addTo(dispose)

        ClientServerGetTokenComplited //(sub) listening on event ClientServerGetTokenComplited operation was complited / failed
            .subscribe { it: StatusResponse ->
                Log.d(TAG, "MainActivity.ClientServerGetTokenComplited")
                // Success opens AbonentActivity; failure shows the response's result text as a
                // toast and falls back to AuthorizationActivity.
                if (it.status)
                    openAbonentActivity()
                else {
                    Toast.makeText(this, "${it.result}", Toast.LENGTH_LONG).show()
                    openAuthorizationActivity()
                }
            }.addTo(dispose)

        super.onStart()
    }

    override fun onStop() {
        // Disposing stops both subscriptions, so events emitted while the screen is hidden neither
        // update views nor open activities.
        if (!dispose.isDisposed)
            dispose.dispose()

        // Resets the screen to idle: progress bar hidden and all three buttons shown.
        findViewById<ProgressBar>(R.id.progressBarMain).visibility = View.GONE
        findViewById<Button>(R.id.btnExit).visibility = View.VISIBLE
        findViewById<Button>(R.id.btnReSignIn).visibility = View.VISIBLE
        findViewById<Button>(R.id.btnContinue).visibility = View.VISIBLE
        super.onStop()
    }

    private fun openAbonentActivity() {
        // Opens the next screen without finishing this one, so Back returns here;
        // openAuthorizationActivity below works the same way.
        val intent = Intent(this, AbonentActivity::class.java)

        intent.putExtra("key", "Param Text")

        startActivity(intent)
    }

    private fun openAuthorizationActivity() {
        val intent = Intent(this, AuthorizationActivity::class.java)

        intent.putExtra("key", "Param Text")

        startActivity(intent)
    }
}
