/*
 * Lets the user enter the SMS activation code for currentUser's phone number and passes both to
 * ConfirmPhoneNumber. Two streams subscribed in onStart and released in onStop carry the outcome:
 * one shows or hides the progress bar, the other either marks a new account and closes the screen
 * or shows the error text. After the first stop, any later start closes the screen.
 */
package ua.com.fenranex.View

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.fenranex.Model.TAG
import com.fenranex.Model.isCreatedNewAccount
import com.fenranex.Model.currentUser
import com.fenranex.Processing.ClientServerConfirmPhoneNumberComplited
import com.fenranex.Processing.ClientServerIsProcessing
import com.fenranex.Processing.ConfirmPhoneNumber
import com.fenranex.R

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class ActivationActivity : AppCompatActivity() {
    /**
     * Recreated in each onStart, because a disposed CompositeDisposable immediately disposes
     * anything added to it later.
     */
    var dispose = CompositeDisposable()
    /**
     * Cleared in onStop, so returning to this activity after it has left the foreground finishes
     * it.
     */
    var isFirstStart = true
    /**
     * Set from a submitted code until a confirmation result or the next onStart; while set, button
     * taps do nothing.
     */
    var secureDoubleClick = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_activation)
        findViewById<ImageView>(R.id.imageViewBack).setOnClickListener { finish() }
        // активація облікового запису
        findViewById<Button>(R.id.btnActivationAccount).setOnClickListener {
            if (secureDoubleClick) return@setOnClickListener
            // Nothing is sent when no user or no phone number is set.
            if (currentUser?.phoneNumber != null) {
                // An empty code is never sent; focus moves to the field instead.
                if (findViewById<EditText>(R.id.etActivationCode).text.isNotEmpty()) {
                    secureDoubleClick = true
                    ConfirmPhoneNumber(currentUser!!.phoneNumber!!,
                        findViewById<EditText>(R.id.etActivationCode).text.toString())
                } else {
                    findViewById<EditText>(R.id.etActivationCode).requestFocus()
                }
            }
        }
        showInfo()
    }

    override fun onStart() {
        // Reset because a result arriving while unsubscribed would otherwise leave the button
        // locked.
        secureDoubleClick = false
        if (!isFirstStart) finish()
        dispose = CompositeDisposable()
        ClientServerIsProcessing.subscribe { isProcessing ->
            if (isProcessing) {
                findViewById<ProgressBar>(R.id.progressBarActivation).visibility = View.VISIBLE
            } else {
                findViewById<ProgressBar>(R.id.progressBarActivation).visibility = View.INVISIBLE
            }
        }.addTo(dispose)
        ClientServerConfirmPhoneNumberComplited.subscribe { result ->  // код активації вірний - вихід
            Log.d(TAG, "Activation.ClientServerConfirmPhoneNumberComplited")
            // Unlocked for either outcome, so a wrong code can be corrected and sent again.
            secureDoubleClick = false
            if (result.status) {
                isCreatedNewAccount = true
                finish()
            } else { // повідомлення про помилку
                // The message is both toasted and kept in the info text, so it stays visible after
                // the toast fades.
                Toast.makeText(this, result.result, Toast.LENGTH_LONG).show()
                findViewById<TextView>(R.id.tvActivationInfo).text = result.result
            }
        }.addTo(dispose)
        super.onStart()
    }

    override fun onStop() {
        if (!dispose.isDisposed) dispose.dispose()
        // Hidden here because, once the subscription is disposed, a later false value would no
        // longer reach the bar.
        findViewById<ProgressBar>(R.id.progressBarActivation).visibility = View.INVISIBLE
        isFirstStart = false
        super.onStop()
    }

    private fun showInfo() {
        // With no user or no phone number, neither branch runs and the layout's own text stays.
        if (currentUser != null && currentUser!!.phoneNumber != null && !currentUser!!.phoneNumberConfirmed) { // номер ще не підтверджено
            findViewById<TextView>(R.id.tvActivationText).text = ""
            findViewById<TextView>(R.id.tvActivationText).text = "Шановний ${currentUser!!.firstName} ${currentUser!!.lastName}, " +
                    "для завершення реєстрації Вам відправлено SMS для підтвердження номеру телефону"
        } else if (currentUser != null && currentUser!!.phoneNumber != null && currentUser!!.phoneNumberConfirmed) { // номер вже підтверджено
            findViewById<TextView>(R.id.tvActivationText).text = "Цей номер вже був зареєстрований і підтверджений"
        }
    }

}
