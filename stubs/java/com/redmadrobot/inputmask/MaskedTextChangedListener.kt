// Stand-in for RedMadRobot's input-mask library, which no registry here serves: a text watcher that
// applies a mask such as "+38 ([000]) [000]-[00]-[00]" to an EditText. Outside brackets a character is
// put in as it is; each 0 inside brackets is a slot that takes one digit.
package com.redmadrobot.inputmask

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.redmadrobot.inputmask.helper.AffinityCalculationStrategy

class MaskedTextChangedListener(
    private val primaryFormat: String,
    private val affineFormats: List<String>,
    private val affinityCalculationStrategy: AffinityCalculationStrategy,
    private val field: EditText,
    private val valueListener: ValueListener?
) : TextWatcher {

    interface ValueListener {
        fun onTextChanged(maskFilled: Boolean, extractedValue: String, formattedText: String)
    }

    private class Masked(val text: String, val value: String, val complete: Boolean)

    private var formatting = false

    fun placeholder(): String = primaryFormat.replace("[", "").replace("]", "")

    private fun apply(format: String, input: String): Masked {
        val text = StringBuilder()
        val value = StringBuilder()
        var i = 0
        var inSlot = false
        var complete = true
        for (c in format) {
            if (c == '[' || c == ']') {
                inSlot = c == '['
                continue
            }
            if (i >= input.length) {
                if (!inSlot) continue
                complete = false
                break
            }
            if (inSlot) {
                // Every character inside brackets is taken as a slot for one digit, and non-digits
                // are skipped; the real library also has other slot kinds, such as optional digits
                // (9) and letters (A).
                while (i < input.length && !input[i].isDigit()) i++
                if (i >= input.length) {
                    complete = false
                    break
                }
                text.append(input[i])
                value.append(input[i])
                i++
            } else {
                if (input[i] == c) i++
                text.append(c)
            }
        }
        return Masked(text.toString(), value.toString(), complete && input.isNotEmpty())
    }

    /**
     * The stub always scores affinity as the common prefix length and ignores
     * affinityCalculationStrategy, whereas the library scores by the strategy passed in.
     */
    private fun affinity(input: String, masked: Masked): Int =
        input.commonPrefixWith(masked.text).length

    override fun afterTextChanged(s: Editable) {
        if (formatting) return
        val input = s.toString()
        var best = apply(primaryFormat, input)
        for (format in affineFormats) {
            val masked = apply(format, input)
            if (affinity(input, masked) > affinity(input, best)) best = masked
        }
        formatting = true
        if (best.text != input) s.replace(0, s.length, best.text)
        field.setSelection(field.text.length)
        formatting = false
        valueListener?.onTextChanged(best.complete, best.value, best.text)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    companion object {
        fun installOn(
            editText: EditText,
            primaryFormat: String,
            affineFormats: List<String> = emptyList(),
            affinityCalculationStrategy: AffinityCalculationStrategy = AffinityCalculationStrategy.PREFIX,
            valueListener: ValueListener? = null
        ): MaskedTextChangedListener {
            val listener = MaskedTextChangedListener(primaryFormat, affineFormats, affinityCalculationStrategy, editText, valueListener)
            editText.addTextChangedListener(listener)
            return listener
        }
    }
}
