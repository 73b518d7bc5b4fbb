/*
 * Lazily builds a single Room NetDatabase per process and hands it out through get or getDatabase.
 */
package com.albenex.netc.room

import android.content.Context
import androidx.room.Room

class NetDatabaseHolder {
    companion object {
        @Volatile
        private var database: NetDatabase? = null

        fun get(context: Context): NetDatabase = getDatabase(context)

        fun getDatabase(context: Context): NetDatabase {
            // Double-checked locking: the volatile field is read without a lock, then checked
            // again inside synchronized, so concurrent first calls build only one database.
            return database ?: synchronized(this) {
                database ?: buildDatabase(context).also { database = it }
            }
        }

        private fun buildDatabase(context: Context): NetDatabase {
            return Room.databaseBuilder(
                context.applicationContext,
                NetDatabase::class.java,
                "netRoom"
            )
                .addMigrations(/*增加自己新创建的迁移类*/ NetDatabase.migration())
                .build()
        }
    }

}
