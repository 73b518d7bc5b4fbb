/*
 * A Room DAO over the work_locations table of LocationsData rows, with coroutine (suspend)
 * queries.
 */
package com.brireno.moduleuser.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.brireno.moduleuser.data.bean.signin.LocationsData
import java.util.ArrayList

@Dao
interface LocationDao {

    /**
     * A row whose primary key already exists is overwritten rather than raising a conflict.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLocations(locations: List<LocationsData>)

    @Query("SELECT * FROM work_locations")
    suspend fun getAllLocations(): List<LocationsData>

    @Query("DELETE FROM work_locations")
    suspend fun clearLocations()

    @Query("SELECT * FROM work_locations WHERE id IN (:ids)")
    suspend fun getLocationsByIds(ids: List<String>): List<LocationsData>

    /**
     * The delete and the insert commit together. If the insert fails, the cleared rows come back,
     * and readers never see the table empty in between.
     */
    @Transaction
    suspend fun replaceLocations(locations: ArrayList<LocationsData>) {
        clearLocations()
        insertLocations(locations)
    }
}
