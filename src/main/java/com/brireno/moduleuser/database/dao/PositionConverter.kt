/*
 * A Room type converter that stores one PositionData as Gson JSON text. A null value is written as
 * an empty string, so this converter never stores SQL NULL.
 */
package com.brireno.moduleuser.database.dao

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.brireno.moduleuser.data.bean.alluser.PositionData

class PositionConverter {
    @TypeConverter
    fun toJson(data: PositionData?): String {
        return if (data == null) {
            ""
        } else Gson().toJson(data)
    }

    @TypeConverter
    fun fromJson(info: String?): PositionData {
        // An empty column maps to a blank position instead of null
        return if (info.isNullOrEmpty()) PositionData(false, "", "", "") else Gson()
            .fromJson(info, PositionTypeToken().type)
    }
}
