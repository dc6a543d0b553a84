/*
 * Shows a screen for the selected contract, with a progress bar driven by the busy flag. onStart
 * subscribes to that flag and to the debts completion event, which here is only logged, then calls
 * GetDebts with the cabinet id. onStop disposes both subscriptions.
 */
package com.fenranex.View

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.fenranex.Model.TAG
import com.fenranex.Model.selectedContractsByUser
import com.fenranex.Processing.GetDebts
import com.fenranex.Processing.ClientServerGetDebtsComplited
import com.fenranex.Processing.ClientServerIsProcessing
import com.fenranex.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class StatisticsActivity : AppCompatActivity() {

    var dispose = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_statistics)

        this.findViewById<ImageView>(R.id.imageViewBack).setOnClickListener {
            finish()
        }
    }

    override fun onStart() {
        // A fresh composite is made on each start, because the one disposed in onStop would
        // dispose new additions at once.
        dispose = CompositeDisposable()
        ClientServerIsProcessing.subscribe { findViewById<ProgressBar>(R.id.progressBarTariffs).visibility = if (it) View.VISIBLE else View.GONE }.addTo(dispose)

        ClientServerGetDebtsComplited.subscribe {
            Log.d(TAG, "ClientServerGetDebtsComplited")
        }.addTo(dispose)

        super.onStart()

        // There is no null check here, so selectedContractsByUser must be set before this activity
        // starts.
        GetDebts(selectedContractsByUser!!.cabinetId)
    }

    override fun onStop() {
        if (!dispose.isDisposed) {
            dispose.dispose()
        }
        super.onStop()
    }
}
