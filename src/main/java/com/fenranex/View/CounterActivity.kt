/*
 * Lets the user enter new meter readings for one, two or three tariff zones, shows each reading's
 * difference from the last known reading as it is typed, and submits the readings. onCreate sets
 * up the zone radio buttons, the torch toggle, the save button and the difference watchers. All of
 * these read the shared lastMeterValuesObjs list and selectedContractsByUser from the Model
 * package. onStart subscribes to the ClientServer streams into a CompositeDisposable that onStop
 * disposes, so server results reach this screen only between onStart and onStop. A successful
 * insert starts CalculateCabinet; a successful calculation sets enabledShowRateMarket and closes
 * the screen, and a successful delete reloads the history for the zone held in rbtnZoneId.
 */
package com.fenranex.View

import android.content.Context
import android.graphics.Color
import android.hardware.Camera
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import com.fenranex.Adapters.CounterValuesAdapter
import com.fenranex.Model.LastMeterValuesObj
import com.fenranex.Model.meterValuesCabinetObjs
import com.fenranex.Model.lastMeterValuesObjs
import com.fenranex.Model.rbtnZoneId
import com.fenranex.Model.selectedContractsByUser
import com.fenranex.Model.TAG
import com.fenranex.Model.enabledShowRateMarket
import com.fenranex.Processing.CalculateCabinet
import com.fenranex.Processing.GetMeterValuesCabinet
import com.fenranex.Processing.InsertMeterValuesCabinet
import com.fenranex.Processing.ClientServerIsProcessing
import com.fenranex.Processing.ClientServerInsertMeterValuesCabinetComplited
import com.fenranex.Processing.ClientServerCalculateCabinetComplited
import com.fenranex.Processing.ClientServerGetMeterValuesCabinetComplited
import com.fenranex.Processing.ClientServerDeleteMeterValuesCabinetComplited
import com.fenranex.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.text.SimpleDateFormat
import java.util.Date
import ua.com.fenranex.Processing.HideKeyboard

/**
 * The number of entries in lastMeterValuesObjs (1, 2 or 3) sets how many zones this screen shows,
 * requires and submits. Index 0 is the day zone, 1 the night zone and 2 the peak zone.
 */
class CounterActivity : AppCompatActivity() {
    /**
     * Holds the subscriptions made in onStart. It is replaced with a new instance on each onStart,
     * because onStop disposes the old one and a disposed CompositeDisposable discards anything
     * added to it afterwards.
     */
    var dispose: CompositeDisposable = CompositeDisposable()
    var listviewMeterValuesCabinet: ListView? = null
    /**
     * Rebuilt on every successful history fetch, so it always wraps the current
     * meterValuesCabinetObjs.
     */
    var adapterCounter: CounterValuesAdapter? = null
    /**
     * Used only by the torch branch for Android versions before M; nothing shown here assigns it,
     * so that branch takes its null path.
     */
    private var camera: Camera? = null
    /**
     * Tracks the torch state, so that flashLight switches to the opposite state and onDestroy
     * knows whether to switch it off.
     */
    private var isFlashLightOn = false
    private var parameter: Camera.Parameters? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_counter)
        listviewMeterValuesCabinet = findViewById(R.id.listviewMeterValuesCabinet)
        // Resets the shared zone index to day, so a value left over from an earlier visit cannot
        // point at a zone this meter lacks when onStart fetches history.
        rbtnZoneId = 0

        findViewById<ImageView>(R.id.imageViewBack).setOnClickListener {
            finish()
        }

        // Each zone button stores its index in rbtnZoneId and reloads history for that zone's
        // accToNastrId as of now. fillLastMeterCounterValues hides buttons for zones the meter
        // lacks, which keeps the index within lastMeterValuesObjs.
        findViewById<RadioButton>(R.id.rbtnDay).setOnClickListener {
            rbtnZoneId = 0
            GetMeterValuesCabinet(selectedContractsByUser!!.cabinetId, lastMeterValuesObjs[rbtnZoneId].accToNastrId,  Date())
        }
        findViewById<RadioButton>(R.id.rbtnNight).setOnClickListener {
            rbtnZoneId = 1
            GetMeterValuesCabinet(selectedContractsByUser!!.cabinetId, lastMeterValuesObjs[rbtnZoneId].accToNastrId, Date())
        }
        findViewById<RadioButton>(R.id.rbtnPeak).setOnClickListener {
            rbtnZoneId = 2
            GetMeterValuesCabinet(selectedContractsByUser!!.cabinetId, lastMeterValuesObjs[rbtnZoneId].accToNastrId, Date())
        }

        // Switches the torch on or off, depending on isFlashLightOn.
        findViewById<ImageView>(R.id.imgTorch).setOnClickListener {
            flashLight()
        }

        // Sends one reading per tariff zone; an empty field gets the focus instead
        findViewById<Button>(R.id.btnSave).setOnClickListener {
            // Built fresh on each click, so a press that stops early for an empty field leaves
            // nothing behind for the next press.
            val meterValueCabinets = arrayListOf<LastMeterValuesObj>()
            // Fields are checked in the order day, night, peak, limited to the zones the meter
            // has. The first empty field gets the focus and nothing is sent. For example, with two
            // zones, day "1250" and night empty, the night field is focused and no request is
            // made. A list size other than 1, 2 or 3 makes the button do nothing.
            if (lastMeterValuesObjs.size == 1) {
                if (findViewById<EditText>(R.id.etDayCounterValue).text.length > 0) {
                    // Each entry copies the cabinet, zone and meter fields from the last reading
                    // of the same index, taking the value from the field and the time from now.
                    meterValueCabinets.add(
                        LastMeterValuesObj(
                            lastMeterValuesObjs[0].cabinetId,
                            lastMeterValuesObjs[0].accToNastrId,
                            findViewById<EditText>(R.id.etDayCounterValue).text.toString()
                                .toInt(),
                            lastMeterValuesObjs[0].meterNumber,
                            lastMeterValuesObjs[0].meterDigits,
                            lastMeterValuesObjs[0].zoneName,
                            lastMeterValuesObjs[0].valueDescription,
                            Date()
                        )
                    )
                    // The reply comes back on ClientServerInsertMeterValuesCabinetComplited, which
                    // onStart subscribes to.
                    InsertMeterValuesCabinet(meterValueCabinets)
                } else {
                    findViewById<EditText>(R.id.etDayCounterValue).requestFocus()
                }
            } else if (lastMeterValuesObjs.size == 2) {
                if (findViewById<EditText>(R.id.etDayCounterValue).text.length > 0) {
                    if (findViewById<EditText>(R.id.etNightCounterValue).text.length > 0) {
                        meterValueCabinets.add(
                            LastMeterValuesObj(
                                lastMeterValuesObjs[0].cabinetId,
                                lastMeterValuesObjs[0].accToNastrId,
                                findViewById<EditText>(R.id.etDayCounterValue).text.toString()
                                    .toInt(),
                                lastMeterValuesObjs[0].meterNumber,
                                lastMeterValuesObjs[0].meterDigits,
                                lastMeterValuesObjs[0].zoneName,
                                lastMeterValuesObjs[0].valueDescription,
                                Date()
                            )
                        )
                        meterValueCabinets.add(
                            LastMeterValuesObj(
                                lastMeterValuesObjs[1].cabinetId,
                                lastMeterValuesObjs[1].accToNastrId,
                                findViewById<EditText>(R.id.etNightCounterValue).text.toString()
                                    .toInt(),
                                lastMeterValuesObjs[1].meterNumber,
                                lastMeterValuesObjs[1].meterDigits,
                                lastMeterValuesObjs[1].zoneName,
                                lastMeterValuesObjs[1].valueDescription,
                                Date()
                            )
                        )
                        // Both zones are sent together in one request, in day-then-night order,
                        // matching the order of lastMeterValuesObjs.
                        InsertMeterValuesCabinet(meterValueCabinets)
                    } else {
                        findViewById<EditText>(R.id.etNightCounterValue).requestFocus()
                    }
                } else {
                    findViewById<EditText>(R.id.etDayCounterValue).requestFocus()
                }
            } else if (lastMeterValuesObjs.size == 3) {
                if (findViewById<EditText>(R.id.etDayCounterValue).text.length > 0) {
                    if (findViewById<EditText>(R.id.etNightCounterValue).text.length > 0) {
                        if (findViewById<EditText>(R.id.etPeakCounterValue).text.length > 0) {
                            meterValueCabinets.add(
                                LastMeterValuesObj(
                                    lastMeterValuesObjs[0].cabinetId,
                                    lastMeterValuesObjs[0].accToNastrId,
                                    findViewById<EditText>(R.id.etDayCounterValue).text.toString()
                                        .toInt(),
                                    lastMeterValuesObjs[0].meterNumber,
                                    lastMeterValuesObjs[0].meterDigits,
                                    lastMeterValuesObjs[0].zoneName,
                                    lastMeterValuesObjs[0].valueDescription,
                                    Date()
                                )
                            )
                            meterValueCabinets.add(
                                LastMeterValuesObj(
                                    lastMeterValuesObjs[1].cabinetId,
                                    lastMeterValuesObjs[1].accToNastrId,
                                    findViewById<EditText>(R.id.etNightCounterValue).text.toString()
                                        .toInt(),
                                    lastMeterValuesObjs[1].meterNumber,
                                    lastMeterValuesObjs[1].meterDigits,
                                    lastMeterValuesObjs[1].zoneName,
                                    lastMeterValuesObjs[1].valueDescription,
                                    Date()
                                )
                            )
                            meterValueCabinets.add(
                                LastMeterValuesObj(
                                    lastMeterValuesObjs[2].cabinetId,
                                    lastMeterValuesObjs[2].accToNastrId,
                                    findViewById<EditText>(R.id.etPeakCounterValue).text.toString()
                                        .toInt(),
                                    lastMeterValuesObjs[2].meterNumber,
                                    lastMeterValuesObjs[2].meterDigits,
                                    lastMeterValuesObjs[2].zoneName,
                                    lastMeterValuesObjs[2].valueDescription,
                                    Date()
                                )
                            )
                            // All three zones are sent together in one request, with indexes 0, 1
                            // and 2 in list order.
                            InsertMeterValuesCabinet(meterValueCabinets)
                        } else {
                            findViewById<EditText>(R.id.etPeakCounterValue).requestFocus()
                        }
                    } else {
                        findViewById<EditText>(R.id.etNightCounterValue).requestFocus()
                    }
                } else {
                    findViewById<EditText>(R.id.etDayCounterValue).requestFocus()
                }
            }
        }

        // Shows the typed reading minus the last reading of zone 0 after each edit. For example,
        // with a last value of 1200: typing 1250 shows 50 in green, 1200 shows 0 in black and 1150
        // shows -50 in red. An emptied field shows 0 in black.
        findViewById<EditText>(R.id.etDayCounterValue).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (findViewById<EditText>(R.id.etDayCounterValue).text.length > 0) {
                    // Reads the text through findViewById rather than s; both refer to the same
                    // field, so the result is the same.
                    val result =
                        findViewById<EditText>(R.id.etDayCounterValue).text.toString()
                            .toInt() - lastMeterValuesObjs[0].value
                    findViewById<TextView>(R.id.tvResultDayValue).text = result.toString()
                    if (result > 0) {
                        findViewById<TextView>(R.id.tvResultDayValue).setTextColor(Color.GREEN)
                    } else if (result == 0) {
                        findViewById<TextView>(R.id.tvResultDayValue).setTextColor(Color.BLACK)
                    } else if (result < 0) {
                        findViewById<TextView>(R.id.tvResultDayValue).setTextColor(Color.RED)
                    }
                } else {
                    findViewById<TextView>(R.id.tvResultDayValue).text = 0.toString()
                    findViewById<TextView>(R.id.tvResultDayValue).setTextColor(Color.BLACK)
                }
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })

        // Same difference display for the night zone, measured against lastMeterValuesObjs[1].
        findViewById<EditText>(R.id.etNightCounterValue).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (findViewById<EditText>(R.id.etNightCounterValue).text.length > 0) {
                    val result =
                        findViewById<EditText>(R.id.etNightCounterValue).text.toString()
                            .toInt() - lastMeterValuesObjs[1].value
                    findViewById<TextView>(R.id.tvResultNightValue).text = result.toString()
                    if (result > 0) {
                        findViewById<TextView>(R.id.tvResultNightValue).setTextColor(Color.GREEN)
                    } else if (result == 0) {
                        findViewById<TextView>(R.id.tvResultNightValue).setTextColor(Color.BLACK)
                    } else if (result < 0) {
                        findViewById<TextView>(R.id.tvResultNightValue).setTextColor(Color.RED)
                    }
                } else {
                    findViewById<TextView>(R.id.tvResultNightValue).text = 0.toString()
                    findViewById<TextView>(R.id.tvResultNightValue).setTextColor(Color.BLACK)
                }
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })

        // Same difference display for the peak zone, measured against lastMeterValuesObjs[2].
        findViewById<EditText>(R.id.etPeakCounterValue).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (findViewById<EditText>(R.id.etPeakCounterValue).text.length > 0) {
                    val result =
                        findViewById<EditText>(R.id.etPeakCounterValue).text.toString()
                            .toInt() - lastMeterValuesObjs[2].value
                    findViewById<TextView>(R.id.tvResultPeakValue).text = result.toString()
                    if (result > 0) {
                        findViewById<TextView>(R.id.tvResultPeakValue).setTextColor(Color.GREEN)
                    } else if (result == 0) {
                        findViewById<TextView>(R.id.tvResultPeakValue).setTextColor(Color.BLACK)
                    } else if (result < 0) {
                        findViewById<TextView>(R.id.tvResultPeakValue).setTextColor(Color.RED)
                    }
                } else {
                    findViewById<TextView>(R.id.tvResultPeakValue).text = 0.toString()
                    findViewById<TextView>(R.id.tvResultPeakValue).setTextColor(Color.BLACK)
                }
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })

        findViewById<TextView>(R.id.tvCurentDate).setOnClickListener {
        }

        // Labels and visibility are set from lastMeterValuesObjs before the day field takes the
        // focus.
        fillLastMeterCounterValues()
        findViewById<EditText>(R.id.etDayCounterValue).requestFocus()
    }

    /**
     * The subscriptions are made before the history fetch at the end of this method, so its reply
     * finds them already in place.
     */
    override fun onStart() {
        dispose = CompositeDisposable()

        // Shows the progress bar while ClientServerIsProcessing reports work in progress, and
        // hides it when the work is done.
        ClientServerIsProcessing.subscribe { isProcessing ->
            findViewById<ProgressBar>(R.id.progressBarCounter).isVisible = isProcessing
        }.addTo(dispose)

        // After an insert reply, the keyboard is hidden. On success the cabinet is recalculated;
        // on failure the server's result text is shown in a toast, and the user stays on the
        // screen with the entered values.
        ClientServerInsertMeterValuesCabinetComplited.subscribe { statusResponse ->
            Log.d(TAG, "ClientServerGetLastMeterValuesComplited")
            this.HideKeyboard()
            if (statusResponse.status) {
                CalculateCabinet(selectedContractsByUser!!.cabinetId)
            } else {
                Toast.makeText(this, statusResponse.result, Toast.LENGTH_LONG).show()
            }
        }.addTo(dispose)

        // Only a successful recalculation ends the flow. It sets the global enabledShowRateMarket
        // flag, which is left for other screens to read, and closes this activity.
        ClientServerCalculateCabinetComplited.subscribe { statusResponse ->
            Log.d(TAG, "ClientServerCalculateCabinetComplited")
            if (statusResponse.status) {
                this.HideKeyboard()
                enabledShowRateMarket = true
                finish()
            } else {
                Toast.makeText(this, statusResponse.result, Toast.LENGTH_LONG).show()
            }
        }.addTo(dispose)

        // The fetch fills meterValuesCabinetObjs; a new adapter is attached over it each time.
        ClientServerGetMeterValuesCabinetComplited.subscribe { statusResponse ->
            if (statusResponse.status) {
                adapterCounter = CounterValuesAdapter(this, meterValuesCabinetObjs)
                listviewMeterValuesCabinet?.adapter = adapterCounter
                adapterCounter?.notifyDataSetChanged()
            } else {
                Toast.makeText(this, statusResponse.result, Toast.LENGTH_LONG).show()
            }
        }.addTo(dispose)

        // After a successful delete, the history is fetched again for the zone currently selected,
        // so the list drops the removed entry.
        ClientServerDeleteMeterValuesCabinetComplited.subscribe { statusResponse ->
            if (statusResponse.status) {
                GetMeterValuesCabinet(
                    selectedContractsByUser!!.cabinetId,
                    lastMeterValuesObjs[rbtnZoneId].accToNastrId,
                    Date()
                )
            } else {
                Toast.makeText(this, statusResponse.result, Toast.LENGTH_LONG).show()
            }
        }.addTo(dispose)

        super.onStart()

        // The screen needs a selected contract and at least one last reading; without them it
        // closes at once. On a return from the background, rbtnZoneId keeps the user's last zone
        // choice, so the history reloads for that zone.
        if (selectedContractsByUser != null) {
            if (lastMeterValuesObjs.size > 0) {
                GetMeterValuesCabinet(
                    selectedContractsByUser!!.cabinetId,
                    lastMeterValuesObjs[rbtnZoneId].accToNastrId,
                    Date()
                )
            } else {
                finish()
            }
        } else {
            finish()
        }
    }

    /**
     * Disposing stops every stream callback while the screen is not visible. onStart creates a new
     * container, so this happens once per start.
     */
    override fun onStop() {
        if (!dispose.isDisposed) {
            dispose.dispose()
        }
        super.onStop()
    }

    /**
     * flashLight toggles the torch, so it is called only when the torch is on, and the call
     * switches it off before the activity goes away.
     */
    override fun onDestroy() {
        if (isFlashLightOn) {
            flashLight()
        }
        super.onDestroy()
    }

    /**
     * Shows today's date as day.month.year with two-digit day and month, then matches the layout
     * to the number of zones. One zone hides the night row, the peak row and the zone selector.
     * Two zones show night and the selector but hide the peak button. Three zones show every row.
     * Each shown row gets the last reading of its index.
     */
    private fun fillLastMeterCounterValues() {
        val sdf = SimpleDateFormat("dd.MM.yyyy")
        findViewById<TextView>(R.id.tvCurentDate).text = sdf.format(Date())

        if (lastMeterValuesObjs.size == 1) {
            findViewById<LinearLayout>(R.id.loLastNightCounterValue).visibility = View.GONE
            findViewById<LinearLayout>(R.id.loLastPeakCounterValue).visibility = View.GONE
            findViewById<LinearLayout>(R.id.loZoneRadioGroup).visibility = View.GONE
            findViewById<TextView>(R.id.tvDayCounter).text = "Показ"

            // Only the day row's last value is filled here; the night and peak rows stay hidden.
            findViewById<TextView>(R.id.tvDayLastCounterValue).text = lastMeterValuesObjs[0].value.toString()
        }

        if (lastMeterValuesObjs.size == 2) {
            findViewById<LinearLayout>(R.id.loLastNightCounterValue).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.loLastPeakCounterValue).visibility = View.GONE
            findViewById<LinearLayout>(R.id.loZoneRadioGroup).visibility = View.VISIBLE
            // The peak button is hidden so that rbtnZoneId can never become 2 when only two
            // readings exist.
            findViewById<RadioButton>(R.id.rbtnPeak).visibility = View.GONE
            findViewById<TextView>(R.id.tvDayCounter).text = "Т2 - день"
            findViewById<TextView>(R.id.tvNightCounter).text = "Т1 - ніч"

            findViewById<TextView>(R.id.tvDayLastCounterValue).text = lastMeterValuesObjs[0].value.toString()
            findViewById<TextView>(R.id.tvNightLastCounterValue).text = lastMeterValuesObjs[1].value.toString()
        }

        if (lastMeterValuesObjs.size == 3) {
            findViewById<LinearLayout>(R.id.loLastNightCounterValue).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.loLastPeakCounterValue).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.loZoneRadioGroup).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvDayCounter).text = "Т2 - день"
            findViewById<TextView>(R.id.tvNightCounter).text = "Т1 - ніч"
            findViewById<TextView>(R.id.tvPeakCounter).text = "Т3 - пік"

            findViewById<TextView>(R.id.tvDayLastCounterValue).text = lastMeterValuesObjs[0].value.toString()
            findViewById<TextView>(R.id.tvNightLastCounterValue).text = lastMeterValuesObjs[1].value.toString()
            findViewById<TextView>(R.id.tvPeakLastCounterValue).text = lastMeterValuesObjs[2].value.toString()
        }
    }

    /**
     * Toggles the torch. On Android M and later it uses CameraManager.setTorchMode on the first
     * camera id; on older versions it sets the flash mode on the Camera object and starts or stops
     * the preview.
     */
    private fun flashLight() {
        try {
            if (!isFlashLightOn) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val manager =
                        getSystemService(Context.CAMERA_SERVICE) as CameraManager
                    // Starts as an empty array, so if cameraIdList throws, the isNotEmpty check
                    // skips setTorchMode.
                    var cameraIds = arrayOf<String>()
                    try {
                        cameraIds = manager.cameraIdList
                    } catch (e: CameraAccessException) {
                        e.printStackTrace()
                    }
                    if (cameraIds.isNotEmpty()) {
                        try {
                            manager.setTorchMode(cameraIds[0], true)
                        } catch (e: CameraAccessException) {
                            e.printStackTrace()
                        }
                    }
                    // The state and icon change to "on" even when there is no camera id or
                    // setTorchMode throws, since both exceptions are caught above.
                    isFlashLightOn = true
                    findViewById<ImageView>(R.id.imgTorch).setImageResource(R.drawable.torch_on);
                } else {
                    // Turn on the flash
                    if (camera != null) {
                        isFlashLightOn = true
                        findViewById<ImageView>(R.id.imgTorch).setImageResource(R.drawable.torch_on);
                        // Camera parameters are read, changed and written back as a whole; the
                        // flash mode takes effect only after camera.parameters is assigned.
                        parameter = camera?.parameters
                        parameter?.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                        camera?.parameters = parameter
                        camera?.startPreview()
                    } else {
                        // Without a Camera object the torch cannot be lit, so the user sees a
                        // message and the state and icon stay "off".
                        Toast.makeText(this, "Вибачте :( \n Я не в змозі увімкнути ліхтарик", Toast.LENGTH_LONG).show()
                        isFlashLightOn = false
                        findViewById<ImageView>(R.id.imgTorch).setImageResource(R.drawable.torch_off);
                    }
                }
            } else {
                // Turn off the flash
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val manager =
                        getSystemService(Context.CAMERA_SERVICE) as CameraManager
                    var cameraIds = arrayOf<String>()
                    try {
                        cameraIds = manager.cameraIdList
                    } catch (e: CameraAccessException) {
                        e.printStackTrace()
                    }
                    if (cameraIds.isNotEmpty()) {
                        try {
                            manager.setTorchMode(cameraIds[0], false)
                        } catch (e: CameraAccessException) {
                            e.printStackTrace()
                        }
                    }
                    isFlashLightOn = false
                    findViewById<ImageView>(R.id.imgTorch).setImageResource(R.drawable.torch_off);
                } else {
                    // Reuses the parameter object saved when the torch was switched on. Both calls
                    // use safe calls, so nothing happens here when camera or parameter is null.
                    parameter?.flashMode = Camera.Parameters.FLASH_MODE_OFF
                    camera?.parameters = parameter
                    camera?.stopPreview()
                }
                // Both the new and old API paths end with the state "off" and the off icon; the M
                // branch has already set them just above.
                isFlashLightOn = false
                findViewById<ImageView>(R.id.imgTorch).setImageResource(R.drawable.torch_off);
            }
        } catch (e: Exception) {
        }
    }

}
