/*
 * Tests the launch screen. With no saved login it shows the version and opens sign-in. With a
 * saved pair it signs in and opens the account, or on refusal shows a toast and opens sign-in. Its
 * buttons clear the saved login or close the screen.
 */
package com.fenranex

import com.fenranex.Processing.loadAuthorizationData
import com.fenranex.Processing.saveAuthorizationData
import com.fenranex.View.AbonentActivity
import com.fenranex.View.AuthorizationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

class MainActivityTest : AppTest() {
    @Test
    fun startWithoutSavedLoginShowsVersionAndOpensSignIn() {
        val main = launch()
        assertTrue(main is MainActivity)
        // launch goes through the package's launch intent, so this also checks the application
        // class the app runs under.
        assertTrue(RuntimeEnvironment.getApplication() is MyApplication)
        assertEquals("Версія програми: 1.0.0", main.text(R.id.tvVersionName))
        follow(AuthorizationActivity::class.java)
    }

    @Test
    fun startWithSavedLoginSignsInAndOpensAccount() {
        saveAuthorizationData("ivan", "ivan2026")
        launch()
        // The token is waited for; follow then fails unless the next started screen is
        // AbonentActivity.
        waitUntil("account screen") { com.fenranex.Model.token != "" }
        follow(AbonentActivity::class.java)
    }

    @Test
    fun failedSignInShowsToastAndOpensSignIn() {
        // A saved but wrong password takes the refusal path.
        saveAuthorizationData("ivan", "wrong")
        launch()
        waitUntil("toast") { ShadowToast.getLatestToast() != null }
        assertEquals("Невірно вказаний логін або пароль", ShadowToast.getTextOfLatestToast())
        follow(AuthorizationActivity::class.java)
    }

    @Test
    fun signInAgainClearsSavedLoginAndExitCloses() {
        saveAuthorizationData("ivan", "ivan2026")
        val main = launch()
        main.click(R.id.btnReSignIn)
        // Re-sign-in must clear the saved pair before the sign-in screen opens.
        assertFalse(loadAuthorizationData())
        follow(AuthorizationActivity::class.java)
        // follow only stopped main, so its exit button can still be clicked.
        main.click(R.id.btnExit)
        assertTrue(main.isFinishing)
    }
}
