/*
 * Tests the readings screen. A typed reading shows its difference from the last one, and saving it
 * makes ApiServer store it as processed and charge it to the latest period; the account screen
 * then shows the new balance and reading. Other tests check the history order, deletion of an
 * unprocessed reading, the torch icon toggle, and, for a two-zone contract, that Save refuses
 * while either field is empty. Expected figures come from the JSON objects in server.data, which
 * the server changes in place.
 */
package com.fenranex

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import com.fenranex.View.CounterActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J7 Readings: CounterActivity and CounterValuesAdapter. */
class CounterActivityTest : AccountScreenTest() {
    @Test
    fun savedReadingIsChargedAndTheAccountShowsTheNewBalance() {
        val p = period(101)
        // The values are copied before saving because p is the same JSONObject the server updates
        // afterwards.
        val (kwh, charged, saldo) = Triple(p.getInt("KolEner"), p.getDouble("NarahAuto"), p.getDouble("SaldoK"))
        val counter = openTile(openAccount(), R.id.fl2, CounterActivity::class.java)
        assertEquals("4893", counter.text(R.id.tvDayLastCounterValue))
        counter.type(R.id.etDayCounterValue, "4900")
        // The difference is the new value minus the last: 4900 - 4893 = 7.
        assertEquals("7", counter.text(R.id.tvResultDayValue))

        counter.click(R.id.btnSave)
        // Saving closes the screen, so isFinishing marks that the reading went through.
        waitUntil("saved, charged and closed") { counter.isFinishing }
        val saved = readings(101, 1011).last()
        // The new reading must get id 5022 and value 4900, and be marked processed.
        assertEquals(listOf(5022, 4900, true), listOf(saved.getInt("MeterValueId"), saved.getInt("Value"), saved.getBoolean("IsProcessed")))
        val charge = 7 * 4.32 // the first band, 0-250 kWh
        // 7 kWh at 4.32 adds 30.24, to both NarahAuto and SaldoK.
        assertEquals(kwh + 7, p.getInt("KolEner"))
        assertEquals(charged + charge, p.getDouble("NarahAuto"), 0.001)
        assertEquals(saldo + charge, p.getDouble("SaldoK"), 0.001)

        val account = back() // back on the account screen: onStart asks again
        // Both texts must update: the balance becomes saldo + 30.24 in two decimals, and the day
        // reading becomes 4900.
        waitUntil("new balance and reading shown") {
            account.text(R.id.tvBalanceValue) == "${money(saldo + charge)} грн." && account.text(R.id.tvDayLastValue) == "4900"
        }
    }

    @Test
    fun historyIsNewestFirstADeletableReadingIsDeletedAndTheTorchSwitches() {
        val account = openAccount()
        // the zone's history gets an unprocessed reading, which can be deleted
        cabinet(101).getJSONArray("Zones").getJSONObject(0).getJSONArray("Readings").put(JSONObject()
            .put("MeterValueId", 5100).put("Value", 4950).put("ValueDescription", "Особистий кабінет").put("IsProcessed", false)
            .put("CanBeDeleted", true).put("ValueDate", "2026-12-20 09:00:00").put("ValueInsertDate", "2026-12-20 09:01:00"))
        // The reading is added before the tile opens, so the history request returns it.
        val counter = openTile(account, R.id.fl2, CounterActivity::class.java)
        val list = counter.findViewById<ListView>(R.id.listviewMeterValuesCabinet)
        // Four rows are expected: the three existing readings plus the added one.
        waitUntil("history") { list.adapter?.count == 4 }
        // The newest reading comes first, so the added 4950 leads.
        assertEquals(listOf("4950", "4893", "4711", "4520"), (0 until 4).map { row(list, it).text(R.id.tvValue) })
        assertEquals("Джерело: Особистий кабінет", row(list, 0).text(R.id.tvSourceValue))
        // A processed reading's delete button is not clickable.
        assertFalse("processed: no delete", row(list, 1).findViewById<View>(R.id.btnDelete).isClickable)

        row(list, 0).findViewById<View>(R.id.btnDelete).performClick()
        // Deleting reloads the history, so the count drops to 3, and the server no longer holds id
        // 5100.
        waitUntil("history reloaded") { list.adapter.count == 3 }
        assertTrue(readings(101, 1011).none { it.getInt("MeterValueId") == 5100 })

        val torch = counter.findViewById<ImageView>(R.id.imgTorch)
        counter.click(R.id.imgTorch)
        // createdFromResId shows which drawable the ImageView got, so each click must flip between
        // torch_on and torch_off.
        assertEquals(R.drawable.torch_on, shadowOf(torch.drawable).createdFromResId)
        counter.click(R.id.imgTorch)
        assertEquals(R.drawable.torch_off, shadowOf(torch.drawable).createdFromResId)
    }

    @Test
    fun withTwoZonesEachEmptyFieldTakesTheFocusAndNothingIsSentUntilBothAreFilled() {
        val counter = openTile(chooseContract(openAccount(), 1), R.id.fl2, CounterActivity::class.java)
        val list = counter.findViewById<ListView>(R.id.listviewMeterValuesCabinet)
        // For cabinet 102 the day zone's history comes first; row 0 must show its last value,
        // 10585.
        waitUntil("day history") { (list.adapter?.count ?: 0) > 0 && row(list, 0).text(R.id.tvValue) == "10585" }
        counter.click(R.id.rbtnNight)
        // The night button switches the list to the night zone's history.
        waitUntil("night history") { row(list, 0).text(R.id.tvValue) == "5301" }
        assertEquals("5301", counter.text(R.id.tvNightLastCounterValue))

        val day = counter.findViewById<EditText>(R.id.etDayCounterValue)
        val night = counter.findViewById<EditText>(R.id.etNightCounterValue)
        // Focus starts on the night field, so focus landing on the empty day field shows the check
        // ran.
        night.requestFocus()
        counter.click(R.id.btnSave)
        assertTrue("empty day field focused", day.isFocused)
        counter.type(R.id.etDayCounterValue, "10600")
        counter.click(R.id.btnSave)
        assertTrue("empty night field focused", night.isFocused)
        counter.type(R.id.etNightCounterValue, "5310")
        // The night difference is 5310 - 5301 = 9.
        assertEquals("9", counter.text(R.id.tvResultNightValue))

        counter.click(R.id.btnSave)
        waitUntil("saved and closed") { counter.isFinishing }
        // one reading per zone: the two refused taps sent nothing
        assertEquals(listOf(10600), readings(102, 1021).filter { it.getInt("MeterValueId") >= 5022 }.map { it.getInt("Value") })
        assertEquals(listOf(5310), readings(102, 1022).filter { it.getInt("MeterValueId") >= 5022 }.map { it.getInt("Value") })
    }
}
