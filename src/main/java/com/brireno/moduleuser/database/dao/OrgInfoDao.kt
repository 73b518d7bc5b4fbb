/*
 * A Room DAO for the org_info table. It bulk-inserts OrgInfoDtoData, clears the table, and looks
 * up rows by id, by a list of ids, or by parent, company or department.
 */
package com.brireno.moduleuser.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.brireno.moduleuser.data.bean.alluser.OrgInfoDtoData

@Dao
interface OrgInfoDao {

    /**
     * Replaces rows whose primary key already exists.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrgInfos(orgInfos: List<OrgInfoDtoData>)

    /**
     * Returns the direct children of parentId, and an empty list when none match.
     */
    @Query("SELECT * FROM org_info WHERE parent_id = :parentId")
    suspend fun getOrgInfosByParent(parentId: String): List<OrgInfoDtoData>

    @Query("DELETE FROM org_info")
    suspend fun clearOrgInfos()

    /**
     * Null when no row has this id.
     */
    @Query("SELECT * FROM org_info WHERE id = :id")
    suspend fun getOrgInfoById(id: String): OrgInfoDtoData?

    @Query("SELECT * FROM org_info WHERE id IN (:ids)")
    suspend fun getOrgInfosByIds(ids: List<String>): List<OrgInfoDtoData>

    /**
     * Returns a MutableList so the caller can change the result in place.
     */
    @Query("SELECT * FROM org_info WHERE company_id = :companyId")
    suspend fun getOrgInfosByCompany(companyId: String): MutableList<OrgInfoDtoData>

    @Query("SELECT * FROM org_info WHERE dept_id = :deptId")
    suspend fun getOrgInfosByDept(deptId: String): List<OrgInfoDtoData>
}
