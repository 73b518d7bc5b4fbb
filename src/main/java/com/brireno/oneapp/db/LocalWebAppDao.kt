/*
 * Room DAO for the local_web_app table that reads all rows into a mutable list, inserts with
 * replace, and updates or deletes rows matched by primary key.
 */
package com.brireno.oneapp.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.brireno.oneapp.net.data.LocalWebApp

/**
 * 客户端显示轻应用数据访问接口
 */
@Dao
 interface LocalWebAppDao {
    @Query("SELECT * FROM local_web_app")
    suspend fun getAll(): MutableList<LocalWebApp>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(app: LocalWebApp?)

    @Update
    suspend fun update(app: LocalWebApp?)

    @Delete
    suspend fun delete(app: LocalWebApp)
 }
