/*
 * Room DAO over the document table that offers a full read, a batch insert that overwrites rows
 * with clashing primary keys, and a full delete.
 */
package com.brireno.oneapp.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.brireno.oneapp.net.data.Document

/**
 * 文档数据访问接口
 */
@Dao
 interface DocumentDao {
    @Query("SELECT * FROM document")
    suspend fun getAll(): List<Document>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(
       Document: List<Document>)

    @Query("DELETE FROM document")
    suspend fun deleteAll()
 }
