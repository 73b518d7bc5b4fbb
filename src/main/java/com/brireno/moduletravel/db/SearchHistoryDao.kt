/*
 * Room queries for search history; all are suspend functions for coroutines.
 */
package com.brireno.moduletravel.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * With REPLACE and name as key, re-inserting a stored name overwrites that row rather than adding
 * one.
 */
@Dao
interface SearchHistoryDao {

    /**
     * 插入数据
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: SearchHistory)

    /**
     * 获取列表数据
     */
    @Query("SELECT * FROM search_history")
    suspend fun getAllHistories(): List<SearchHistory>

    /**
     * 删除所有数据
     */
    @Query("DELETE FROM search_history")
    suspend fun deleteAll()

    @Query("DELETE FROM search_history where name == :name")
    suspend fun deleteByName(name:String)
}
