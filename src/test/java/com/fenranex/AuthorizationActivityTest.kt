/*
 * Exercises the sign-in screen. A correct login reaches the account screen and is stored so that
 * loadAuthorizationData finds it. Empty fields take the focus on OK, and a wrong password leaves
 * the token empty and shows the refusal text.
 */
package com.fenranex

import android.widget.EditText
import com.fenranex.Processing.loadAuthorizationData
import com.fenranex.View.AbonentActivity
import com.fenranex.View.AuthorizationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import ua.com.fenranex.View.RegistrationActivity

class AuthorizationActivityTest : AppTest() {
    @Test
    fun signInSavesLoginAndOpensAccount() {
        val auth = start(AuthorizationActivity::class.java)
        auth.type(R.id.etLogin, "ivan")
        auth.type(R.id.etPassword, "ivan2026")
        auth.click(R.id.btnOK)
        // The token arrives asynchronously; follow then fails unless the next started screen is
        // AbonentActivity.
        waitUntil("token") { com.fenranex.Model.token != "" }
        follow(AbonentActivity::class.java)
        // loadAuthorizationData must report a saved login, and the pair in Model must match what
        // was typed.
        assertTrue(loadAuthorizationData())
        assertEquals("ivan" to "ivan2026", com.fenranex.Model.login to com.fenranex.Model.password)
    }

    @Test
    fun emptyFieldTakesFocusAndWrongPasswordShowsAnswer() {
        val auth = start(AuthorizationActivity::class.java)
        auth.type(R.id.etPassword, "secret")
        auth.findViewById<EditText>(R.id.etPassword).requestFocus()
        // With the login empty, the click must move focus from the password to the login field.
        auth.click(R.id.btnOK)
        assertTrue(auth.findViewById<EditText>(R.id.etLogin).isFocused)
        auth.type(R.id.etLogin, "ivan")
        auth.type(R.id.etPassword, "")
        auth.click(R.id.btnOK)
        assertTrue(auth.findViewById<EditText>(R.id.etPassword).isFocused)
        auth.type(R.id.etPassword, "wrong")
        auth.click(R.id.btnOK)
        // tvInformation starts empty, so any text means the answer has arrived.
        waitUntil("answer") { auth.text(R.id.tvInformation) != "" }
        assertEquals("Невірно вказаний логін або пароль", auth.text(R.id.tvInformation))
        assertEquals("", com.fenranex.Model.token)
        auth.click(R.id.tvStartRegistration)
        follow(RegistrationActivity::class.java)
    }
}
