/*
 * Converts a list of AppItem to a JSON string for storage and back. A null or empty list is stored
 * as an empty string and reads back as an empty list, so a null list does not survive a round
 * trip.
 */
package com.brireno.oneapp.db

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.brireno.oneapp.net.data.AppItem

class AppItemConverter {
    class AppItemListType : TypeToken<List<AppItem?>?>()

    /**
     * 将AppItem列表序列化为JSON字符串
     */
    @TypeConverter
    fun toJson(list: List<AppItem?>?): String {
        if (list.isNullOrEmpty()) return ""
        return try {
            Gson().toJson(list)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 将JSON字符串反序列化为AppItem列表
     */
    @TypeConverter
    fun fromJson(value: String): List<AppItem> {
        if (value.isEmpty()) return ArrayList()
        var list: List<AppItem>
        // A parse failure on malformed text yields an empty list instead of throwing into the Room
        // query.
        try {
            val listType = AppItemListType().type
            list = Gson().fromJson<List<AppItem>>(value, listType)
        } catch (e: Exception) {
            list = ArrayList()
        }
        return list
    }
}
