/*
 * Maps a Token object to a JSON string column through Gson and back. Null is written as an empty
 * string, and null, empty or malformed text reads back as null.
 */
package com.brireno.oneapp.db

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.brireno.moduleweb.beans.Token

class TokenConverter {
    @TypeConverter
    fun toJson(token: Token?): String {
        if (token == null) return ""
        return try {
            Gson().toJson(token)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 将JSON字符串反序列化为Token对象
     */
    @TypeConverter
    fun fromJson(s: String?): Token? {
        if (s.isNullOrEmpty()) return null
        return try {
            Gson().fromJson(s, Token::class.java)
        } catch (e: Exception) {
            null
        }
    }
}
