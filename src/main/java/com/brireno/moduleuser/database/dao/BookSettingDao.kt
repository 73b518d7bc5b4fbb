/*
 * A Room DAO for the book_setting table, used to insert, read and update the settings row.
 */
package com.brireno.moduleuser.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.brireno.moduleuser.data.bean.alluser.BookSettingData

@Dao
interface BookSettingDao {

    /**
     * Replaces any row with the same primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSetting(setting: BookSettingData)

    /**
     * The number of downloads stamped with the given day.
     */
    @Query("SELECT IS_SHOWIMG FROM book_setting WHERE id = :companyId")
    suspend fun getSettingFlag(companyId: String): Int

    /**
     * Null when the table is empty. With no WHERE or LIMIT, only the first row read is returned if
     * there are several.
     */
    @Query("SELECT * FROM book_setting")
    suspend fun getSetting(): BookSettingData?

    @Update
    suspend fun updateSetting(setting: BookSettingData)

    @Transaction
    suspend fun replaceSetting(setting: BookSettingData){
        updateSetting(setting)

    }
}
