package com.fenranex

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import apiserver.ApiServer
import com.fenranex.Model.PortmoneStatus
import com.fenranex.Processing.GetToken
import com.fenranex.Processing.saveAuthorizationData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Base of the app's tests: a fresh stand-in server on 127.0.0.1 per test, the app pointed at it through
 * the fenranex.server setting, the shared state of Model.kt back at its start, and the screens a test
 * opened closed again at its end.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: ApiServer
    private val controllers = ArrayList<ActivityController<out Activity>>()

    @Before
    fun startServer() {
        server = ApiServer()
        System.setProperty("fenranex.server", "http://127.0.0.1:${server.start()}")
        com.fenranex.Model.token = ""
        com.fenranex.Model.login = ""
        com.fenranex.Model.password = ""
        com.fenranex.Model.contractsByUserObjs.clear()
        com.fenranex.Model.selectedContractsByUser = null
        com.fenranex.Model.lastMeterValuesObjs = ArrayList()
        com.fenranex.Model.currentUser = null
        com.fenranex.Model.isCreatedNewAccount = false
        com.fenranex.Model.portmoneStatus = PortmoneStatus.OFF
        com.fenranex.Model.meterValuesCabinetObjs = ArrayList()
        com.fenranex.Model.payments = ArrayList()
        com.fenranex.Model.tariffsObjs = ArrayList()
        com.fenranex.Model.debtObjs = ArrayList()
        com.fenranex.Model.paymentInfoObj = null
        com.fenranex.Model.balance = 0.0
        saveAuthorizationData("", "")
    }

    @After
    fun stopAll() {
        controllers.reversed().forEach { runCatching { it.pause() }; runCatching { it.stop() }; runCatching { it.destroy() } }
        server.stop()
    }

    /** Starts the screen as Android would, on top of the others. */
    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T {
        val controller = Robolectric.buildActivity(cls, intent).setup()
        controllers.add(controller)
        return controller.get()
    }

    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return start(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
    }

    /** The next screen the app opened, started with the app's own intent; the screen below it stops. */
    fun <T : Activity> follow(cls: Class<T>): T {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            ?: throw AssertionError("no screen was opened, expected ${cls.simpleName}")
        assertEquals(cls.name, intent.component!!.className)
        controllers.lastOrNull { !it.get().isFinishing }?.let { runCatching { it.pause() }; it.stop() }
        return start(cls, intent)
    }

    /** Android's return from the top screen once it has finished: the screen below starts again. */
    fun back(): Activity {
        controllers.removeAt(controllers.size - 1).pause().stop().destroy()
        return controllers.last().restart().resume().get()
    }

    fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("timed out: $what")
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    fun signIn(user: String = "ivan", secret: String = "ivan2026") {
        com.fenranex.Model.login = user
        com.fenranex.Model.password = secret
        GetToken(user, secret, true)
        waitUntil("token") { com.fenranex.Model.token != "" }
    }

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()
    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    fun Activity.click(id: Int) = findViewById<android.view.View>(id).performClick()
}
