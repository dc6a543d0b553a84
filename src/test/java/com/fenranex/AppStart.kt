package com.fenranex

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app in its host, Robolectric, as Android does, against a stand-in server on 127.0.0.1, and
 * prints the screen on top and its texts. Not a test: run it with
 * mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
class AppStart : AppTest() {
    @Test
    fun start() {
        var screen: Activity = launch()
        val started = shadowOf(RuntimeEnvironment.getApplication())
        val end = System.currentTimeMillis() + 15000
        while (started.peekNextStartedActivity() == null && System.currentTimeMillis() < end)
            waitUntil("a moment") { true }.also { Thread.sleep(50) }
        val next = started.peekNextStartedActivity()
        if (next != null) screen = follow(Class.forName(next.component!!.className).asSubclass(Activity::class.java))
        println("Screen on top: ${screen.javaClass.name}")
        texts(screen.window.decorView).forEach { println("  $it") }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString().ifEmpty { view.hint?.let { "[$it]" } ?: "" }).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
