package com.galmebex.merchant.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * Accepts a number with at most digitsAfterZero digits after the decimal point.
 */
class DecimalInputFilter(digitsAfterZero: Int) : InputFilter {
    private val pattern = Regex("^\\d*(\\.\\d{0,$digitsAfterZero})?$")

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
        // null keeps the typed text, "" drops it.
        return if (pattern.matches(result)) null else ""
    }
}
