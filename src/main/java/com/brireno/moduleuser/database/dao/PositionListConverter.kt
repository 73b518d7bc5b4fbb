package com.brireno.moduleuser.database.dao

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.brireno.moduleuser.data.bean.alluser.PositionData

/**
 * Stores the whole list as one Gson JSON array; a null list is written as the text null.
 */
class PositionListConverter {
    @TypeConverter
    fun toJson(list: List<PositionData>?): String {
        return Gson().toJson(list)
    }

    /**
     * Uses PositionListTypeToken so the element type survives erasure. The text null, or SQL NULL,
     * gives back a null list.
     */
    @TypeConverter
    fun fromJson(info: String?): List<PositionData>? {
        return Gson()
            .fromJson(info, PositionListTypeToken().type)
    }
}
