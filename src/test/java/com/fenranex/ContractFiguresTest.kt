/*
 * Opens the tariffs, debts and statistics screens from the account tiles and compares what they
 * show or load with the JSON held in server.data, so no expected value is written out by hand. The
 * tariffs test switches to cabinet 102 through the contracts screen. The debts and statistics
 * tests stay on cabinet 101, the first contract.
 */
package com.fenranex

import android.view.View
import android.widget.ListView
import com.fenranex.Model.TAG
import com.fenranex.Model.debtObjs
import com.fenranex.View.KartotekaActivity
import com.fenranex.View.StatisticsActivity
import com.fenranex.View.TariffsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog

/** J9 Tariffs, J10 Debts by period (Kartoteka), J11 Statistics. */
class ContractFiguresTest : AccountScreenTest() {
    @Test
    fun tariffsShowEachZonesBandsAsTheServerHasThem() {
        // Index 1 on the contracts screen is cabinet 102, whose zones are read next.
        val tariffs = openTile(chooseContract(openAccount(), 1), R.id.fl3, TariffsActivity::class.java)
        val list = tariffs.findViewById<ListView>(R.id.listviewTariffs)
        val zones = cabinet(102).getJSONArray("Zones").objs() // day 4.32 to 250 kWh, 5.28 above; night 2.16 flat
        // The adapter is null until the answer arrives, so a null count just keeps the wait going.
        waitUntil("one row per zone") { list.adapter?.count == zones.size }
        zones.forEachIndexed { i, zone ->
            val bands = zone.getJSONArray("Tariffs").objs()
            // The first band supplies the to-limit figures and the last band the from-limit ones.
            // With a single band both are the same object, as for the night zone.
            val (low, high) = bands.first() to bands.last()
            // a new row, and the row the other zone left, as the list recycles it
            listOf(row(list, i), list.adapter.getView(i, row(list, zones.size - 1 - i), list)).forEach { r ->
                val toLimit = listOf(R.id.tvToLimit, R.id.tvToLimitValue).map { r.findViewById<View>(it).visibility }
                // A flat tariff hides the to-limit pair with INVISIBLE, which keeps its space, and
                // the recycled row must lose the values the two-band zone left there.
                if (bands.size == 1) assertEquals(listOf(View.INVISIBLE, View.INVISIBLE), toLimit) else {
                    assertEquals(listOf(View.VISIBLE, View.VISIBLE), toLimit)
                    assertEquals("до ${low.getInt("ToLimit")} кВт•год", r.text(R.id.tvToLimit))
                    assertEquals("${money(low.getDouble("TariffValue"))} грн", r.text(R.id.tvToLimitValue))
                }
                // The from-limit pair is filled for one band or many.
                assertEquals("від ${high.getInt("FromLimit")} кВт•год", r.text(R.id.tvFromLimit))
                assertEquals("${money(high.getDouble("TariffValue"))} грн", r.text(R.id.tvFromLimitValue))
            }
        }
    }

    @Test
    fun debtsShowOneRowPerServerPeriod() {
        val kartoteka = openTile(openAccount(), R.id.fl1, KartotekaActivity::class.java)
        val list = kartoteka.findViewById<ListView>(R.id.listviewKartoteka)
        val periods = periods(101)
        // The server's period count is the expected row count.
        waitUntil("one row per period") { list.adapter?.count == periods.size }
        periods.forEachIndexed { i, p ->
            val r = row(list, i)
            // Rows must follow the server's order of periods, index for index.
            assertEquals(p.getString("PeriodLongName"), r.text(R.id.tvPeriodLongName))
            assertEquals("${p.getInt("KolEner")} кВт•год", r.text(R.id.tvKolEnerValue))
            assertEquals("${money(p.getDouble("NarahAuto"))} грн", r.text(R.id.tvNarahAutoValue))
            assertEquals("${money(p.getDouble("PaymAll"))} грн", r.text(R.id.tvPaymAllValue))
            assertEquals("${money(p.getDouble("SubsAll"))} грн", r.text(R.id.tvSubsAllValue))
        }
    }

    @Test
    fun statisticsRequestsTheDebtsAndLogsTheAnswer() {
        // Nothing on the statistics screen itself is checked; the test reads Model.debtObjs, which
        // must be filled once the screen opens.
        openTile(openAccount(), R.id.fl5, StatisticsActivity::class.java)
        val periods = periods(101)
        waitUntil("debts loaded") { debtObjs.size == periods.size }
        assertEquals(periods.map { it.getString("PeriodLongName") }, debtObjs.map { it.periodLongName })
        // The lists of Doubles are compared with plain equals, so every SaldoK must match exactly,
        // with no tolerance.
        assertEquals(periods.map { it.getDouble("SaldoK") }, debtObjs.map { it.saldoK })
        // ShadowLog captures Log calls, so this message under TAG shows that the debts answer
        // reached its handler.
        assertTrue(ShadowLog.getLogsForTag(TAG).any { it.msg == "ClientServerGetDebtsComplited" })
    }
}
