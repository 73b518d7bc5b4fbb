/*
 * Keeps a list of BannerBean in one column as Gson JSON text, writing a null or empty list as an
 * empty string.
 */
package com.brireno.oneapp.db

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.brireno.oneapp.net.data.BannerBean

/**
 * 处理List<BannerBean>序列化与反序列化
 */
class BannerConverter {
    class BannerListType : TypeToken<List<BannerBean?>?>()

    @TypeConverter
    fun toJson(list: List<BannerBean?>?): String {
        if (list.isNullOrEmpty()) return ""
        return try {
            Gson().toJson(list)
        } catch (e: Exception) {
            ""
        }
    }

    @TypeConverter
    fun fromJson(value: String?): List<BannerBean> {
        if (value.isNullOrEmpty()) return ArrayList()
        var list: List<BannerBean>
        try {
            val listType = BannerListType().type
            list = Gson().fromJson<List<BannerBean>>(value, listType)
        } catch (e: Exception) {
            list = ArrayList()
        }
        return list
    }
}
