/*
 * Room access to the single saved archive filter: read it, delete it or write it.
 */
package com.brireno.modulebase.utils.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.brireno.modulebase.utils.db.data.ArchivesFilterData

/**
 * The saved archive filter. Callers run these off the main thread.
 */
@Dao
interface ArchivesFilterDao {

    @Query("SELECT * FROM ArchivesFilterData LIMIT 1")
    fun getArchivesFilterData(): ArchivesFilterData?

    @Query("DELETE FROM ArchivesFilterData")
    fun deleteAll()

    /**
     * REPLACE with the entity's fixed id overwrites the stored filter instead of failing on the
     * duplicate key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertData(data: ArchivesFilterData)
}
