/*
 * Room database that exposes the user DAO through userDao.
 */
package com.brireno.moduleuser.database

import androidx.room.RoomDatabase

abstract class AppDatabase : RoomDatabase() {
    abstract fun userDao(): OaDataDao
}
