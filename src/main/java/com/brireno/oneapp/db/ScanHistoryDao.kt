/*
 * Room DAO for scan_history whose reads are filtered by scan_type and return the highest id first.
 */
package com.brireno.oneapp.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.brireno.oneapp.net.data.ScanHistoryBean

@Dao
interface ScanHistoryDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(bean: ScanHistoryBean)

    @Delete
    suspend fun delete(bean: ScanHistoryBean)

    /**
     * Removes every row that matches both type and content, however many there are, whereas
     * delete(bean) removes only the row with that bean's primary key.
     */
    @Query("DELETE FROM scan_history WHERE scan_type = :type AND content = :content")
    suspend fun deleteByKeys(type: String, content: String)

    @Query("DELETE FROM scan_history")
    suspend fun deleteAll()

    @Query("SELECT * FROM scan_history where scan_type = :type ORDER BY id DESC")
    suspend fun getAll(type: String): MutableList<ScanHistoryBean>
}
