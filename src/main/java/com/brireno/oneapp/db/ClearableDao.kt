/*
 * Holds a single DELETE that empties the app table of its AppInfo rows.
 */
package com.brireno.oneapp.db

import androidx.room.Dao
import androidx.room.Query

@Dao
 interface ClearableDao {
    @Query("DELETE FROM app")
    suspend fun deleteAll()
 }
