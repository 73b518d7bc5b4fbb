/*
 * Room DAO over the app_check table that reads every row, looks one up by app_key, inserts with
 * replace on conflict and updates a stored row, all as suspend calls.
 */
package com.brireno.oneapp.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.brireno.oneapp.net.data.AppCheckInfo

@Dao
 interface AppCheckDao {
    @Query("SELECT * FROM app_check")
    suspend fun getAll(): List<AppCheckInfo>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(app: AppCheckInfo)

    @Update
    suspend fun update(app: AppCheckInfo)

    /**
     * Returns null when no row has this key.
     */
    @Query("SELECT * FROM app_check WHERE app_key = :key")
    suspend fun findByKey(key: String): AppCheckInfo?
 }
