/*
 * A Room DAO for the all_user table: bulk insert, clearing, and lookups by org, department or a
 * list of ids.
 */
package com.brireno.moduleuser.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.brireno.moduleuser.data.bean.alluser.UserDtoData

@Dao
interface UserDao {

    /**
     * A user whose primary key already exists is overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertUsers(users: List<UserDtoData>)

    @Query("SELECT * FROM all_user WHERE org_id = :orgId")
    suspend fun getUsersByOrgId(orgId: String): List<UserDtoData>

    @Query("SELECT * FROM all_user WHERE dept_id = :deptId")
    suspend fun getUsersByDeptId(deptId: String): List<UserDtoData>

    @Query("DELETE FROM all_user")
    suspend fun clearUsers()

    /**
     * Ids that match no row are skipped, so the result may be shorter than ids.
     */
    @Query("SELECT * FROM all_user WHERE id IN (:ids)")
    suspend fun getUsersByIds(ids: List<String>): List<UserDtoData>
}
