/*
 * Declares the Room database that stores HomeHotData2 rows at schema version 2 and exposes
 * HotDataDao as its only access point.
 */
package com.brireno.modulecommand.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.brireno.modulecommand.net.data.HomeHotData2

@Database(entities = [HomeHotData2::class], version = 2, exportSchema = false)
abstract class CommandDataBase : RoomDatabase() {
    abstract fun getHotDataDao(): HotDataDao
}
