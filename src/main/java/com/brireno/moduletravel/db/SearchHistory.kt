/*
 * Room entity for search_history; name is the primary key, so each name is one row, and id
 * defaults to 0.
 */
package com.brireno.moduletravel.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "search_history")
class SearchHistory(
    /**
     * 名称
     */
    @PrimaryKey
    val name:String,
    /**
     * id
     */
    var id:Int = 0
) {
    /**
     * Equal only when both name and id match; hashCode combines the same two fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SearchHistory) return false

        if (name != other.name) return false
        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + id
        return result
    }

    override fun toString(): String {
        return "SearchHistoryBean(name=$name, id=$id)"
    }

}
