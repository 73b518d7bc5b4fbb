/*
 * Room DAO for the app table that loads all rows, inserts a row in place of any with the same
 * primary key, and empties the table.
 */
package com.brireno.oneapp.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.brireno.oneapp.net.data.AppInfo

/**
 * 应用数据访问接口
 */
@Dao
 interface AppDao {
    @Query("SELECT * FROM app")
    suspend fun getAll(): List<AppInfo>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(app: AppInfo)

    @Query("DELETE FROM app")
    suspend fun deleteAll()
 }
