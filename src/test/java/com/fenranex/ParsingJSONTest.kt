/*
 * Tests the JSON readers. Tariffs from an ApiServer answer are grouped into one object per zone.
 * The readers, called directly on hand-built strings, must handle the "[Success: ...]" framing,
 * several bands per zone, date output and malformed input.
 */
package com.fenranex

import com.fenranex.Processing.GetMeterTariffs
import com.fenranex.Processing.getBalance
import com.fenranex.Processing.getContractsByUserObjs
import com.fenranex.Processing.getMessage
import com.fenranex.Processing.getMeterValuesCabinetToJson
import com.fenranex.Processing.getTariffs
import com.fenranex.Processing.getToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.json.JSONObject
import java.text.SimpleDateFormat

class ParsingJSONTest : AppTest() {
    @Test
    fun tariffsOfRealAnswerAreGroupedPerZone() {
        signIn()
        // The list is cleared so that the wait below only passes on the new answer.
        com.fenranex.Model.tariffsObjs = ArrayList()
        GetMeterTariffs(102)
        waitUntil("tariffs") { com.fenranex.Model.tariffsObjs.isNotEmpty() }
        val tariffs = com.fenranex.Model.tariffsObjs
        assertEquals(listOf(1021, 1022), tariffs.map { it.accToNastrId })
        // Zone 1021 has two bands, so its toLimit is 250; zone 1022 has one band, so its toLimit
        // is null.
        assertEquals(listOf(250, null), tariffs.map { it.toLimit })
        assertEquals(listOf(4.32, 2.16), tariffs.map { it.tariffValueToLimit })
        assertEquals(listOf(5.28, 2.16), tariffs.map { it.tariffValueFromLimit })
    }

    @Test
    fun readersHandleFramingGroupsAndMalformedAnswers() {
        val row = { id: Int, from: Int, value: Double -> """{"AccToNastrId":$id,"MeterNumber":"m","FromLimit":$from,"ToLimit":100,"TariffValue":$value,"TariffName":"t"}""" }
        assertEquals(1, getTariffs("[Success: [${row(5, 0, 1.0)}]]").size)
        // Zone 5 has three bands and zone 6 has one, which gives three objects. Zone 5 gives
        // fromLimit 100 and 200 with values 2.0 and 3.0, both keeping the first band's 1.0 as the
        // to-limit value; zone 6's single band gives 0 and 4.0.
        val three = getTariffs("[Success: [${row(5, 0, 1.0)},${row(5, 100, 2.0)},${row(5, 200, 3.0)},${row(6, 0, 4.0)}]]")
        assertEquals(listOf(100 to 2.0, 200 to 3.0, 0 to 4.0), three.map { it.fromLimit to it.tariffValueFromLimit })
        assertEquals(listOf(1.0, 1.0, 4.0), three.map { it.tariffValueToLimit })
        val start = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-01 09:00:00")
        // The start date is written in ISO form with milliseconds.
        assertEquals("2026-12-01T09:00:00.000", JSONObject(getMeterValuesCabinetToJson(102, 1021, start)).getString("StartDate"))
        // A body that cannot be parsed gives an empty list, and so does a CabinetId that is not a
        // number.
        assertTrue(getTariffs("[Success: {oops}]").isEmpty())
        assertTrue(getContractsByUserObjs("[Success: [{\"CabinetId\":\"x\"}]]").isEmpty())
        // A balance that is not a number reads as 0.0.
        assertEquals(0.0, getBalance("[Success: abc]"), 0.0)
        assertEquals("t0k", getToken("[Success: {\"access_token\":\"t0k\"}]"))
        // getMessage prefers "error" over "Message", and text that is not JSON gives the no-access
        // message.
        assertEquals("e", getMessage("{\"error\":\"e\",\"Message\":\"m\"}"))
        assertEquals("m", getMessage("{\"Message\":\"m\"}"))
        assertTrue(getMessage("<html>").startsWith("Не має доступу!"))
    }
}
