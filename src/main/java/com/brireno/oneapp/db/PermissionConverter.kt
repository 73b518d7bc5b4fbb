/*
 * Stores one PermissionData object as Gson JSON text and reads it back. A null object becomes an
 * empty string, and null, empty or unparseable text reads back as null.
 */
package com.brireno.oneapp.db

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.brireno.oneapp.net.data.permission.PermissionData

class PermissionConverter {
    @TypeConverter
    fun toJson(data: PermissionData?): String {
        if (data == null) return ""
        return try {
            Gson().toJson(data)
        } catch (e: Exception) {
            ""
        }
    }

    @TypeConverter
    fun fromJson(s: String?): PermissionData? {
        if (s.isNullOrEmpty()) return null
        return try {
            Gson().fromJson(s, PermissionData::class.java)
        } catch (e: Exception) {
            null
        }
    }
}
