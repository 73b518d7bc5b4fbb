/*
 * Room access to net_data. insert ignores conflicts on the key or unique url and then returns -1
 * instead of the new row id. insertAll overwrites conflicting rows.
 */
package com.albenex.netc.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface NetDataDao {
    @Insert (onConflict = OnConflictStrategy.IGNORE)
    fun insert(data: NetData): Long
    @Update
    fun update(data: NetData)
    /**
     * Newest rows come first; equal timestamps sort by url, ignoring case.
     */
    @Query("SELECT * FROM net_data WHERE type = :type ORDER BY timestamp DESC, url COLLATE NOCASE ASC")
    fun queryByType(type: String): List<NetData>
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(dataList: List<NetData>)

    @Delete
    fun delete(data: NetData): Int
}
