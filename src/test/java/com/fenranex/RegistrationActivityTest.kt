package com.fenranex

import android.app.Activity
import com.fenranex.Processing.SignUp
import com.fenranex.View.AbonentActivity
import com.fenranex.View.AuthorizationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import ua.com.fenranex.View.ActivationActivity
import ua.com.fenranex.View.RegistrationActivity

class RegistrationActivityTest : AccountScreenTest() {
    /**
     * Fills every registration field and taps register; confirm defaults to the password, so only
     * a mismatch needs the third argument.
     */
    private fun fill(reg: Activity, phone: String, password: String = "pass123", confirm: String = password) {
        reg.type(R.id.etPhoneNumber, phone)
        reg.type(R.id.etSecondName, "Коваль")
        reg.type(R.id.etFirstName, "Олег")
        reg.type(R.id.etNewPassword, password)
        reg.type(R.id.etPasswordConfirm, confirm)
        reg.click(R.id.btnRegistrationAccount)
    }

    /**
     * Reads the user straight from the server's in-memory data; gives null if no user has this
     * phone.
     */
    private fun user(phone: String) = server.data.getJSONArray("Users").objs().firstOrNull { it.getString("PhoneNumber") == phone }

    @Test
    fun registerAndActivateLandsOnAccount() {
        val auth = start(AuthorizationActivity::class.java)
        auth.click(R.id.tvStartRegistration)
        val reg = follow(RegistrationActivity::class.java)
        fill(reg, "0501234567")
        // The phone mask adds the prefix, brackets and dashes around the ten digits typed.
        assertEquals("+38 (050) 123-45-67", reg.text(R.id.etPhoneNumber))
        waitUntil("current user") { com.fenranex.Model.currentUser != null }
        val activation = follow(ActivationActivity::class.java)
        // Sign-up stores each new user as unconfirmed, and stores a blank or missing e-mail as
        // null.
        assertEquals(false, user("0501234567")!!.getBoolean("PhoneNumberConfirmed"))
        assertTrue("no e-mail address was given", user("0501234567")!!.isNull("Email"))

        // Server codes are drawn from 1000 to 999999, so 0 never matches and the server answers
        // with an error text.
        activation.type(R.id.etActivationCode, "0")
        activation.click(R.id.btnActivationAccount)
        waitUntil("wrong code answer") { activation.text(R.id.tvActivationInfo) != "" }
        activation.type(R.id.etActivationCode, server.sms.sent["0501234567"]!!)
        activation.click(R.id.btnActivationAccount)
        waitUntil("activation") { activation.isFinishing }
        assertTrue(user("0501234567")!!.getBoolean("PhoneNumberConfirmed"))
        assertTrue(back().isFinishing)
        back()
        follow(AbonentActivity::class.java)
    }

    @Test
    fun unfilledMaskAndMismatchedPasswordsAreRefused() {
        val reg = start(RegistrationActivity::class.java)
        // Five digits leave mask slots unfilled, so the mask reports the number as incomplete.
        fill(reg, "05012")
        assertEquals("Невірно введений номер телефону", reg.text(R.id.tvRegistrationInfo))
        fill(reg, "80501234567", "pass123", "pass124")
        assertEquals("8 (050) 123-45-67", reg.text(R.id.etPhoneNumber))
        assertEquals("Паролі не співпадають! Повторіть введення пароля.", reg.text(R.id.tvRegistrationInfo))
        assertEquals("", reg.text(R.id.etNewPassword))

        val activation = start(ActivationActivity::class.java) // no user yet: the tap is ignored
        activation.type(R.id.etActivationCode, "1234")
        activation.click(R.id.btnActivationAccount)
        assertFalse(activation.isFinishing)
    }

    @Test
    fun alreadyRegisteredPhoneSignsInResendsSmsAndOpensActivation() {
        // Creates the user on the server first, so the form's sign-up is refused as a duplicate
        // phone.
        SignUp("Олег", "Коваль", "oleg", "pass123", "pass123", "", "0501234567", 2)
        waitUntil("first SMS") { server.sms.sent.containsKey("0501234567") }
        val firstCode = server.sms.sent["0501234567"]
        val reg = start(RegistrationActivity::class.java)
        fill(reg, "0501234567")
        // The gateway keeps only the latest code per phone, so a changed value shows that a second
        // SMS was sent; the server's /Token accepts the phone number in place of a user name.
        waitUntil("second SMS") { server.sms.sent["0501234567"] != firstCode }
        follow(ActivationActivity::class.java)
    }
}
