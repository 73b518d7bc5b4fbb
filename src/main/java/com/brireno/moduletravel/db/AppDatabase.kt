/*
 * Room database at schema version 1 whose single table stores search history.
 */
package com.brireno.moduletravel.db

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [SearchHistory::class], version = 1)
abstract class AppDatabase : RoomDatabase() {
    abstract fun searchHistoryDao(): SearchHistoryDao
}
