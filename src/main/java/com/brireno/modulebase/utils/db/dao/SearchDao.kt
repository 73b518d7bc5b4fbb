/*
 * Room access to saved search terms grouped by a flag string: add one, remove one, clear a flag or
 * list a flag.
 */
package com.brireno.modulebase.utils.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.brireno.modulebase.utils.db.data.SearchData

/**
 * Search history, kept per flag. The newest entry comes first.
 */
@Dao
interface SearchDao {

    /**
     * A plain insert, so the same text saved twice gives two rows, and delete then removes both.
     */
    @Insert
    suspend fun insert(data: SearchData)

    @Query("DELETE FROM SearchData WHERE text = :text AND flag = :flag")
    suspend fun delete(text: String, flag: String)

    @Query("DELETE FROM SearchData WHERE flag = :flag")
    suspend fun deleteAll(flag: String)

    @Query("SELECT * FROM SearchData WHERE flag = :flag ORDER BY id DESC")
    suspend fun getAll(flag: String): MutableList<SearchData>
}
