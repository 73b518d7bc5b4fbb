/*
 * Stores a list of AppGroupItem in one text column as a Gson JSON array and restores it. A null or
 * empty list is written as an empty string, which reads back as an empty list, and text that fails
 * to parse also gives an empty list.
 */
package com.brireno.oneapp.db

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.brireno.oneapp.net.data.AppGroupItem

class AppGroupConverter {
    /**
     * Subclassing TypeToken keeps the generic element type, so Gson builds AppGroupItem objects
     * rather than maps.
     */
    class AppGroupListType : TypeToken<List<AppGroupItem?>?>()

    @TypeConverter
    fun toJson(list: List<AppGroupItem?>?): String {
        if (list.isNullOrEmpty()) return ""
        return try {
            Gson().toJson(list)
        } catch (e: Exception) {
            ""
        }
    }

    @TypeConverter
    fun fromJson(value: String): List<AppGroupItem> {
        if (value.isEmpty()) return ArrayList()
        var list: List<AppGroupItem>
        try {
            val listType = AppGroupListType().type
            list = Gson().fromJson<List<AppGroupItem>>(value, listType)
        } catch (e: Exception) {
            list = ArrayList()
        }
        return list
    }
}
