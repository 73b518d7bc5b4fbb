/*
 * Holds a boolean result, a text result and a timestamp kept as text.
 */
package com.brireno.modulebusiness.archives.net.data

class ResultData(
    val resBool: Boolean,
    val resStr: String,
    val _timestamp: String
) {
}
