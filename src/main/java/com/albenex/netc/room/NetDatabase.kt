/*
 * Declares the Room database that holds saved endpoints: a single NetData table at schema version
 * 2. It also supplies a migration that carries version 1 files forward without dropping their
 * rows.
 */
package com.albenex.netc.room

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Saved server endpoints ("netRoom"): the NetData table read and written by NetDataDaoImpl.
 */
@Database(entities = [NetData::class], version = 2, exportSchema = false)
abstract class NetDatabase : RoomDatabase() {
    abstract fun netDataDao(): NetDataDao

    companion object {
        /**
         * Version 2 adds the scheme column; rows saved before it are plain http.
         */
        fun migration(): Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // SQLite only accepts an added NOT NULL column when it has a non-null default.
                // That default also fills the new column in every existing row.
                database.execSQL("ALTER TABLE `NetData` ADD COLUMN `httpType` TEXT NOT NULL DEFAULT 'http://'")
            }
        }
    }
}
