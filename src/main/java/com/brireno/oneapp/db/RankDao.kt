/*
 * Room DAO for the rank table, whose RankBean entity comes from another module. It offers a full
 * read, a batch insert that replaces on conflict, and a full delete.
 */
package com.brireno.oneapp.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.brireno.moduleprojecttracker.net.data.RankBean

/**
 * 排行数据访问接口
 */
@Dao
 interface RankDao {
    @Query("SELECT * FROM rank")
    suspend fun getAll(): List<RankBean>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(
       Rank: List<RankBean>)

    @Query("DELETE FROM rank")
    suspend fun deleteAll()
 }
