/*
 * The Room database holding the user directory, org tree, book settings and work locations, with
 * one DAO accessor per table that Room implements. The schema is at version 2, and no schema file
 * is exported. The registered converters let entity fields of PositionData and List<PositionData>
 * be stored as JSON text.
 */
package com.brireno.moduleuser.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.brireno.moduleuser.data.bean.alluser.BookSettingData
import com.brireno.moduleuser.data.bean.alluser.OrgInfoDtoData
import com.brireno.moduleuser.data.bean.alluser.UserDtoData
import com.brireno.moduleuser.data.bean.signin.LocationsData
import com.brireno.moduleuser.database.dao.BookSettingDao
import com.brireno.moduleuser.database.dao.OrgInfoDao
import com.brireno.moduleuser.database.dao.PositionConverter
import com.brireno.moduleuser.database.dao.PositionListConverter
import com.brireno.moduleuser.database.dao.UserDao

/**
 * Raising version requires a matching migration registered in UserDatabaseHolder.
 */
@Database(
    entities = [UserDtoData::class, OrgInfoDtoData::class, BookSettingData::class,LocationsData::class],
    version = 2,
    exportSchema = false
)
/**
 * Registered at database level, so they apply to every entity and DAO here.
 */
@TypeConverters(PositionConverter::class, PositionListConverter::class)
abstract class UserDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao
    abstract fun orgInfoDao(): OrgInfoDao
    abstract fun bookSettingDao(): BookSettingDao
    abstract fun locationDao(): LocationDao
}
