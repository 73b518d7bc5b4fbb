/*
 * Saves a UserInfo object as Gson JSON text and restores it. A null object becomes empty text, and
 * null, empty or unparseable text gives a null UserInfo.
 */
package com.brireno.oneapp.db

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.brireno.modulebase.beans.UserInfo

class UserInfoConverter {
    @TypeConverter
    fun toJson(userInfo: UserInfo?): String {
        if (userInfo == null) return ""
        return try {
            Gson().toJson(userInfo)
        } catch (e: Exception) {
            ""
        }
    }

    @TypeConverter
    fun fromJson(s: String?): UserInfo? {
        if (s.isNullOrEmpty()) return null
        return try {
            Gson().fromJson(s, UserInfo::class.java)
        } catch (e: Exception) {
            null
        }
    }
}
