/*
 * Room keeps each row of this entity as one search-history entry; new instances are built with id
 * 0 and the database assigns the key on insert.
 */
package com.brireno.modulebase.utils.db.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One saved search text. flag tells the search screens apart (DBFlagEnum.flagCode), so each screen
 * reads and clears only its own history. id is generated on insert.
 */
@Entity
data class SearchData(
    val text: String,
    val flag: String
) {
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
}
