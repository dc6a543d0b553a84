/*
 * Hides the soft keyboard for a fragment, an activity or any context, using the window token of a
 * given view.
 */
package ua.com.fenranex.Processing

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment

fun Fragment.HideKeyboard() {
    // Does nothing when the fragment has no view or no activity.
    view?.let { activity?.HideKeyboard(it) }
}

fun Activity.HideKeyboard() {
    HideKeyboard(currentFocus ?: View(this))
}

fun Context.HideKeyboard(view: View) {
    val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}
