/*
 * Looks up rows of the light_app table by id, inserts batches with replace, and clears the table.
 */
package com.brireno.oneapp.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.brireno.oneapp.net.data.LightApp

/**
 * 客户端轻应用数据访问接口
 */
@Dao
 interface LightAppDao {
    /**
     * Unlike most DAOs here, these calls block rather than suspend, and Room throws if they run on
     * the main thread.
     */
    @Query("SELECT * FROM light_app WHERE id = :id")
    fun findById(id: String): LightApp?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(apps: List<LightApp>)

    @Query("DELETE FROM light_app")
    fun clearAll()
 }
