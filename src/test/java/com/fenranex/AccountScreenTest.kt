package com.fenranex

import android.app.Activity
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.fenranex.Model.lastMeterValuesObjs
import com.fenranex.Model.selectedContractsByUser
import com.fenranex.View.AbonentActivity
import com.fenranex.View.ContractsByUserActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Base of the tests of the screens opened from the account screen: reaching them as a user does. */
abstract class AccountScreenTest : AppTest() {
    /** Signs in and opens the account screen, which chooses the first contract. */
    fun openAccount(): AbonentActivity {
        signIn()
        return start(AbonentActivity::class.java).also { waitForContract(it) }
    }

    /** Chooses the user's contract at [index] on the contracts screen, then comes back to the account screen. */
    fun chooseContract(account: AbonentActivity, index: Int): AbonentActivity {
        account.click(R.id.imgChangeContract)
        val screen = follow(ContractsByUserActivity::class.java)
        val list = screen.findViewById<ListView>(R.id.listviewContractsByUser)
        waitUntil("contracts list") { (list.adapter?.count ?: 0) > index }
        row(list, index).findViewById<View>(R.id.btnDetail).performClick()
        assertTrue("detail closes the list", screen.isFinishing)
        return (back() as AbonentActivity).also { waitForContract(it) }
    }

    private fun waitForContract(account: AbonentActivity) = waitUntil("contract, last readings and balance shown") {
        val c = selectedContractsByUser
        c != null && lastMeterValuesObjs.isNotEmpty() && lastMeterValuesObjs[0].cabinetId == c.cabinetId &&
            account.text(R.id.tvBalanceValue) == "${money(period(c.cabinetId).getDouble("SaldoK"))} грн."
    }

    fun <T : Activity> openTile(account: AbonentActivity, tile: Int, cls: Class<T>): T {
        account.click(tile)
        return follow(cls)
    }

    /** The screen the app opens on its own after an answer. */
    fun <T : Activity> followOpened(cls: Class<T>): T {
        waitUntil("${cls.simpleName} opened") { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        return follow(cls)
    }

    fun row(list: ListView, i: Int): View = list.adapter.getView(i, null, list)
    fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()
    fun money(x: Double): String = String.format("%.2f", x)

    // What the stand-in server holds
    fun JSONArray.objs(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }
    fun cabinet(id: Int) = server.data.getJSONArray("Cabinets").objs().first { it.getInt("CabinetId") == id }
    fun periods(id: Int) = cabinet(id).getJSONArray("Periods").objs()
    fun period(id: Int) = periods(id).last()
    fun orders(id: Int) = cabinet(id).getJSONArray("Payments").objs()
    fun readings(id: Int, zone: Int) = cabinet(id).getJSONArray("Zones").objs()
        .first { it.getInt("AccToNastrId") == zone }.getJSONArray("Readings").objs()
}
