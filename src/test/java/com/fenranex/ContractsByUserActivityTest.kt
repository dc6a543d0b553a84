/*
 * Tests the contracts screen. Choosing a contract's detail switches the account screen to that
 * contract. The delete and add buttons change which cabinets the first user is linked to in
 * server.data. Adding is tried by meter number and by last payment sum, each time with bad input
 * first, which must be refused before the good input is accepted.
 */
package com.fenranex

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import com.fenranex.View.ContractsByUserActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class ContractsByUserActivityTest : AccountScreenTest() {
    private fun rows(list: Activity) = list.findViewById<ListView>(R.id.listviewContractsByUser)

    private fun row(list: Activity, position: Int): View = row(rows(list), position)

    /**
     * The first user's cabinet ids are read straight from server.data, so the asserts check what
     * the server stored, not what the list shows.
     */
    private fun linked(): List<Int> = server.data.getJSONArray("Users").getJSONObject(0).getJSONArray("Cabinets")
        .let { a -> (0 until a.length()).map { a.getInt(it) } }

    @Test
    fun detailChoosesTheContractTheAccountShows() {
        val account = chooseContract(openAccount(), 1)
        assertEquals("15020200765432", account.text(R.id.tvContractNumber))
        // Waiting on the night value covers the asynchronous readings; the day value is then read
        // once.
        waitUntil("two zones") { account.text(R.id.tvNightLastValue) == "5301" }
        assertEquals("10585", account.text(R.id.tvDayLastValue))
        assertEquals("Т1 - ніч", account.text(R.id.tvNight))
        val status = cabinet(102).getString("Status")
        // The two cabinets' statuses differ, so seeing 102's status proves the screen updated
        // rather than kept 101's.
        assertNotEquals(cabinet(101).getString("Status"), status)
        waitUntil("its status") { account.text(R.id.tvAbonentStatusValue) == status }
    }

    @Test
    fun deleteAndAddByMeterNumberOrLastPayment() {
        signIn()
        val list = start(ContractsByUserActivity::class.java)
        // Two rows are expected, since deleting row 0 below leaves only cabinet 102 linked.
        waitUntil("list") { rows(list).adapter?.count == 2 }
        row(list, 0).findViewById<Button>(R.id.btnDelete).performClick()
        waitUntil("deleted") { rows(list).adapter?.count == 1 }
        assertEquals(listOf(102), linked())

        list.click(R.id.imgAddNewContract)
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.flAddNewContractForm).visibility)
        waitUntil("organization") { list.text(R.id.tvPupsName) == "Київський ПУП" }
        list.click(R.id.rbtnMeterNumber)
        // After the meter-number option is chosen, the code field must accept typed text.
        assertTrue("a meter number can be typed", list.findViewById<EditText>(R.id.etConfirmationCode).onCheckIsTextEditor())
        list.type(R.id.etContractNumber, "1203030024681")
        list.type(R.id.etConfirmationCode, "52960114")
        list.click(R.id.btnAddContract)
        // 1203030024681 has 13 digits, one fewer than the other contract numbers, so the click
        // only focuses the contract field.
        assertTrue(list.findViewById<EditText>(R.id.etContractNumber).isFocused)
        list.type(R.id.etContractNumber, "12030300246810")
        list.type(R.id.etConfirmationCode, "11111111")
        list.click(R.id.btnAddContract)
        // A wrong code brings a toast, and the form stays open so the code can be retyped.
        waitUntil("refusal") { ShadowToast.getLatestToast() != null }
        list.type(R.id.etConfirmationCode, "52960114")
        list.click(R.id.btnAddContract)
        waitUntil("added by meter") { rows(list).adapter?.count == 2 }
        // A successful add hides the form with INVISIBLE.
        assertEquals(View.INVISIBLE, list.findViewById<View>(R.id.flAddNewContractForm).visibility)

        list.click(R.id.imgAddNewContract)
        list.click(R.id.rbtnLastPayment)
        list.type(R.id.etContractNumber, "12040400135790")
        // "." is not a sum, so the click only focuses the code field.
        list.type(R.id.etConfirmationCode, ".")
        list.click(R.id.btnAddContract)
        assertTrue("no sum: the field takes the focus", list.findViewById<EditText>(R.id.etConfirmationCode).isFocused)
        list.type(R.id.etConfirmationCode, "1064")
        list.click(R.id.btnAddContract)
        waitUntil("added by payment") { rows(list).adapter?.count == 3 }
        // After deleting 101 and adding by meter and then by payment, the links are 102, 103 and
        // 104 in that order.
        assertEquals(listOf(102, 103, 104), linked())
    }
}
