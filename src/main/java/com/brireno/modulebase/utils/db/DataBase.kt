/*
 * Declares the Room database at schema version 1 with the search and archive-filter tables and
 * exposes one DAO for each table.
 */
package com.brireno.modulebase.utils.db

import androidx.room.Database
import androidx.room.RoomDatabase

import com.brireno.modulebase.utils.db.dao.ArchivesFilterDao
import com.brireno.modulebase.utils.db.dao.SearchDao
import com.brireno.modulebase.utils.db.data.ArchivesFilterData as ArchivesFilterDB
import com.brireno.modulebase.utils.db.data.SearchData as dbSearch

@Database(entities = [dbSearch::class,ArchivesFilterDB::class], version = 1, exportSchema = false)
abstract class DataBase:RoomDatabase() {
    abstract fun searchDao(): SearchDao
    abstract fun filterDao():ArchivesFilterDao
}
