/*
 * Shows the meter tariffs for the contract the user selected, and reloads them each time the
 * screen becomes visible. onStart subscribes to two shared streams: a processing flag that shows
 * or hides the progress bar, and the completion of the tariffs request. It then starts the request
 * with the selected contract's cabinetId, or closes the screen if no contract is selected. Because
 * the subscriptions are made first, their handlers are already in place when the request starts.
 * onStop disposes both, so results that arrive while the screen is stopped are not handled.
 */
package com.fenranex.View

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.fenranex.Adapters.TariffsAdapter
import com.fenranex.Model.TAG
import com.fenranex.Model.selectedContractsByUser
import com.fenranex.Model.tariffsObjs
import com.fenranex.Processing.GetMeterTariffs
import com.fenranex.Processing.StatusResponse
import com.fenranex.Processing.ClientServerGetMeterTariffsComplited
import com.fenranex.Processing.ClientServerIsProcessing
import com.fenranex.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class TariffsActivity : AppCompatActivity() {
    /**
     * A new adapter is built on each successful completion. It wraps the shared tariffsObjs list
     * as it stands at that moment.
     */
    var adapterTariff: TariffsAdapter? = null
    var listviewTariffs: ListView? = null
    /**
     * Holds the current start's subscriptions. onStart replaces it because a disposed
     * CompositeDisposable immediately disposes anything added to it later.
     */
    var dispose = CompositeDisposable()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tariffs)

        val imageViewBack = findViewById<ImageView>(R.id.imageViewBack)
        imageViewBack.setOnClickListener() { finish() }
        // Kept as a field so the completion handler, which runs later, can attach the adapter.
        listviewTariffs = findViewById(R.id.listviewTariffs)
    }

    override fun onStart() {
        dispose = CompositeDisposable()
        ClientServerIsProcessing
            .subscribe { aBoolean: Boolean ->
                val progressBarTariffs = findViewById<ProgressBar>(
                    R.id.progressBarTariffs
                )
                // GONE, rather than INVISIBLE, also frees the spinner's layout space while nothing
                // is processing.
                progressBarTariffs.visibility = if (aBoolean) View.VISIBLE else View.GONE
            }
        .addTo(dispose)

        ClientServerGetMeterTariffsComplited.subscribe { operationStatus: StatusResponse ->
                Log.d(TAG, "ClientServerGetMeterTariffsComplited")
                // On failure, operationStatus.result carries the text shown to the user in a long
                // toast.
                if (operationStatus.status) {
                    adapterTariff = TariffsAdapter(this, tariffsObjs)
                    listviewTariffs?.adapter = adapterTariff
                    adapterTariff?.notifyDataSetChanged()
                } else {
                    val duration = Toast.LENGTH_LONG
                    val toast = Toast.makeText(this, operationStatus.result, duration)
                    toast.show()
                }
            }
        .addTo(dispose)

        super.onStart()
        val mContract = selectedContractsByUser
        if(mContract!=null) {
            GetMeterTariffs(mContract.cabinetId)
        }
        else
        {
            // Without a selected contract there is nothing to request, so the screen closes
            // instead of staying empty.
            finish()
        }
    }

    override fun onStop() {
        // After this, neither handler runs until onStart builds a fresh composite.
        if (!dispose.isDisposed) {
            dispose.dispose()
        }
        super.onStop()
    }

}
