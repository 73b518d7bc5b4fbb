/*
 * Room DAO for the official_document table that supports a full read, a batch insert replacing
 * rows with the same primary key, and deletion of every row.
 */
package com.brireno.oneapp.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.brireno.oneapp.net.data.OfficialDocument

/**
 * 客户端公文数据访问接口
 */
@Dao
 interface OfficialDocumentDao {
    @Query("SELECT * FROM official_document")
    suspend fun getAll(): List<OfficialDocument>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(
       OfficialDocument: List<OfficialDocument>)

    @Query("DELETE FROM official_document")
    suspend fun deleteAll()
 }
