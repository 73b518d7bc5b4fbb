/*
 * Room DAO for the banner table whose reads return the highest id first. Insert sets no conflict
 * strategy, so a duplicate primary key makes it throw.
 */
package com.brireno.oneapp.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.brireno.oneapp.net.data.BannerResponse

@Dao
interface BannerDao {
    @Query("SELECT * FROM banner ORDER BY id DESC")
    suspend fun getAll(): List<BannerResponse>

    @Insert
    suspend fun insert(banner: BannerResponse)

    @Query("DELETE FROM banner")
    suspend fun deleteAll()
}
