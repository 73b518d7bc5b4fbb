/*
 * Holds a Room migration from schema 1 to 2 that creates a `setting` table with an auto-increment
 * id key, unless the table already exists.
 */
package com.brireno.modulebase.utils.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object DataBaseUpData{

    val MigrationBook_1_2 = object :Migration(1,2){
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `setting` (`version` TEXT, `url` TEXT, `isFinish` INTEGER NOT NULL, `downTime` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
        }
    }

}
