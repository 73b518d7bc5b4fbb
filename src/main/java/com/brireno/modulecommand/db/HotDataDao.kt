/*
 * Room DAO for the hot_data table, where cached rows are looked up and removed by the combination
 * of orgId, userId and resourceCode. All three calls are suspend functions and must run from a
 * coroutine.
 */
package com.brireno.modulecommand.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.brireno.modulecommand.net.data.HomeHotData2

@Dao
interface HotDataDao {
    /**
     * Uses the default conflict strategy and does not compare orgId, userId or resourceCode, so
     * repeated inserts for one key can leave several rows.
     */
    @Insert
    suspend fun insertHotData(hotData: HomeHotData2)

    /**
     * Returns null when no row matches. If several rows match, Room returns only the first,
     * because the return type is a single object.
     */
    @Query("select * from hot_data where orgId = :orgId and userId = :userId and resourceCode = :resourceCode")
    suspend fun queryHotData(
        orgId: String,
        userId: String,
        resourceCode: String
    ): HomeHotData2?

    @Query("DELETE FROM hot_data where orgId = :orgId and userId = :userId and resourceCode = :resourceCode")
    suspend fun deleteHotData(
        orgId: String,
        userId: String,
        resourceCode: String
    )
}
