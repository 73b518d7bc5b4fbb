/*
 * Logs info and error lines under one fixed tag, writing a null message as "null".
 */
package com.brireno.modulebase.utils

import android.util.Log

/**
 * App log.
 */
object L {

    private const val TAG = "OneApp"

    fun i(msg: String?) {
        Log.i(TAG, msg ?: "null")
    }

    fun e(msg: String?) {
        Log.e(TAG, msg ?: "null")
    }
}
