/*
 * The filter tests single chars, not code points, so each half of a surrogate pair is tested and
 * dropped on its own.
 */
package com.brireno.modulebase.widget

import android.text.InputFilter
import android.text.Spanned

/**
 * Drops emoji from typed or pasted text: surrogate pairs (emoji outside the basic plane) and
 * other symbols (☺, ❤ ...). Text without them passes unchanged.
 */
class EmojiExcludeFilter : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val kept = StringBuilder()
        var dropped = false
        for (i in start until end) {
            val type = Character.getType(source[i])
            if (type == Character.SURROGATE.toInt() || type == Character.OTHER_SYMBOL.toInt()) {
                dropped = true
            } else {
                kept.append(source[i])
            }
        }
        // Null tells the framework to accept the source as it is; a non-null result replaces it as
        // plain text, without the source's spans.
        return if (dropped) kept else null
    }
}
