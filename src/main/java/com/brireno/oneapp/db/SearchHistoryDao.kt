/*
 * Room DAO for search_history whose reads return the latest timestamp first.
 */
package com.brireno.oneapp.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.brireno.oneapp.net.data.SearchHistoryBean

/**
 * 搜索历史数据访问接口
 */
@Dao
 interface SearchHistoryDao {
    @Query("SELECT * FROM search_history ORDER BY timestamp DESC")
    suspend fun getAll(): List<SearchHistoryBean>

    /**
     * Removes all rows with this keyword, whatever their primary key, so older entries for a term
     * can be cleared before it is inserted again.
     */
    @Query("DELETE FROM search_history WHERE keyword = :keyword")
    suspend fun deleteByKeyword(keyword: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(app: SearchHistoryBean)

    @Query("DELETE FROM search_history")
    suspend fun deleteAll()
 }
