/*
 * Shows the debt list for the selected contract's cabinet in a ListView. onStart first subscribes
 * to the busy flag, which shows or hides the progress bar, and to the debts completion event,
 * which rebuilds the adapter from debtObjs or toasts the result text. Only then does it call
 * GetDebts. onStop disposes every subscription, so events are handled only while the activity is
 * started, and the activity closes itself if no contract is selected.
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
import com.fenranex.Adapters.KartotekaAdapter
import com.fenranex.Model.TAG
import com.fenranex.Model.debtObjs
import com.fenranex.Model.selectedContractsByUser
import com.fenranex.Processing.GetDebts
import com.fenranex.Processing.ClientServerGetDebtsComplited
import com.fenranex.Processing.ClientServerIsProcessing
import com.fenranex.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class KartotekaActivity : AppCompatActivity() {
    var adapterKartoteka: KartotekaAdapter? = null
    var listviewKartoteka: ListView? = null

    var dispose = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kartoteka)

        this.findViewById<ImageView>(R.id.imageViewBack).setOnClickListener {
            finish()
        }

        listviewKartoteka = this.findViewById(R.id.listviewKartoteka)
    }

    override fun onStart() {
        // A fresh composite is made on each start, because the one disposed in onStop would
        // dispose at once anything added to it later.
        dispose = CompositeDisposable()
        ClientServerIsProcessing
            .subscribe {
                findViewById<ProgressBar>(R.id.progressBarKartoteka).visibility =
                    if (it) View.VISIBLE else View.GONE
            }.addTo(dispose)

        ClientServerGetDebtsComplited.subscribe {
            Log.d(TAG, "ClientServerGetDebtsComplited")
            if (it.status) {
                adapterKartoteka = KartotekaAdapter(this, debtObjs)
                listviewKartoteka?.adapter = adapterKartoteka
                adapterKartoteka?.notifyDataSetChanged()
            } else {
                Toast.makeText(this, it.result, Toast.LENGTH_LONG).show()
            }
        }.addTo(dispose)

        super.onStart()

        // The subscriptions are made before this call, so an event that follows it reaches the
        // handlers.
        if (selectedContractsByUser != null) {
            GetDebts(selectedContractsByUser!!.cabinetId)
        } else {
            finish()
        }
    }

    override fun onStop() {
        if (!dispose.isDisposed) {
            dispose.dispose()
        }
        super.onStop()
    }
}
