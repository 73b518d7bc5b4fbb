/*
 * Room DAO for the offline_mode table that inserts one row in place of any with the same primary
 * key, reads all rows and deletes all rows.
 */
package com.brireno.oneapp.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.brireno.oneapp.net.data.OfflineModeBean

/**
 * 离线模式访问
 */
@Dao
 interface OfflineModeDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(bean: OfflineModeBean)

    @Query("SELECT * FROM offline_mode")
    suspend fun getAll(): List<OfflineModeBean>

    @Query("DELETE FROM offline_mode")
    suspend fun deleteAll()
 }
