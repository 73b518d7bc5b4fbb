/*
 * Turns a string list into JSON text with Gson and parses such text back.
 */
package com.brireno.oneapp.net.data

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class AppCheckInfoConverter {
    fun converter(list: ArrayList<String>?): String {
        return Gson().toJson(list)
    }

    fun revert(info: String?): ArrayList<String> {
        // The anonymous TypeToken keeps the list's element type available to Gson at runtime.
        return Gson().fromJson(info, object : TypeToken<ArrayList<String?>?>() {}.type)
    }
}
