/*
 * Drives the account screen against the per-test ApiServer that AppTest sets up. After signIn it
 * starts AbonentActivity, waits for the asynchronous answers to fill the texts, and checks the
 * first contract's figures. The second test clicks each tile in turn and uses Robolectric's record
 * of started intents to check which screen each click asked for.
 */
package com.fenranex

import android.view.View
import com.fenranex.View.AbonentActivity
import com.fenranex.View.ContractsByUserActivity
import com.fenranex.View.CounterActivity
import com.fenranex.View.KartotekaActivity
import com.fenranex.View.PaymentActivity
import com.fenranex.View.TariffsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class AbonentActivityTest : AppTest() {
    @Test
    fun accountShowsFirstContractReadingsStatusAndBalance() {
        signIn()
        val account = start(AbonentActivity::class.java)
        // All three texts fill in asynchronously after start, so each is waited for; the
        // assertions below read them once, with no retry.
        waitUntil("account data") {
            account.text(R.id.tvBalanceValue) != "" && account.text(R.id.tvAbonentStatusValue) != "" && account.text(R.id.tvDayLastValue) != ""
        }
        // The selected contract is read from the shared Model state rather than the view: cabinet
        // 101 must be the one chosen.
        assertEquals(101, com.fenranex.Model.selectedContractsByUser!!.cabinetId)
        assertEquals("Петренко Іван Васильович", account.text(R.id.tvOwnerName))
        assertEquals("12010100123456", account.text(R.id.tvContractNumber))
        assertEquals("Показ", account.text(R.id.tvDayLast))
        assertEquals("4893", account.text(R.id.tvDayLastValue))
        // Only a day reading is shown for this contract, so the night row must be GONE, not merely
        // invisible.
        assertEquals(View.GONE, account.findViewById<View>(R.id.loLastNightValue).visibility)
        assertEquals("Діючий", account.text(R.id.tvAbonentStatusValue))
        // The expected text uses the same default-locale format, so the decimal separator does not
        // depend on the host's locale.
        assertEquals(String.format("%.2f грн.", 411.36), account.text(R.id.tvBalanceValue))
    }

    @Test
    fun tilesOpenTheirScreens() {
        signIn()
        val account = start(AbonentActivity::class.java)
        // Waiting for the selected contract is enough here, since only the intents that the tile
        // clicks start are checked.
        waitUntil("contract") { com.fenranex.Model.selectedContractsByUser != null }
        // nextStartedActivity removes one intent per call, so each click is matched with exactly
        // the intent it started, in map order.
        val started = shadowOf(RuntimeEnvironment.getApplication())
        mapOf(
            R.id.fl1 to KartotekaActivity::class.java, R.id.fl2 to CounterActivity::class.java,
            R.id.fl3 to TariffsActivity::class.java, R.id.fl4 to PaymentActivity::class.java,
            R.id.imgChangeContract to ContractsByUserActivity::class.java
        ).forEach { (tile, screen) ->
            account.click(tile)
            // Only the component class name is compared; the target screens are never started, so
            // nothing past the intent runs.
            assertEquals(screen.name, started.nextStartedActivity.component!!.className)
        }
    }
}
