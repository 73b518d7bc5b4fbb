/*
 * Lazily builds one UserDatabase per process and hands the same object to every caller. The
 * database uses the file name "OneAppDB_User2" and the version 1 to 2 migration. A volatile field
 * plus a locked second check keep concurrent first calls from opening two databases.
 */
package com.brireno.moduleuser.database

import android.content.Context
import androidx.room.Room
import com.brireno.modulebase.utils.db.DataBaseUpData

class UserDatabaseHolder {
    companion object {
        /**
         * Volatile so the first read outside the lock sees a database published by another thread.
         */
        @Volatile
        private var database: UserDatabase? = null

        fun getDatabase(context: Context): UserDatabase {
            database?.let {
                return it
            }

            // Checked again under the lock, because another thread may have built the database
            // while this one waited.
            synchronized(this) {
                database?.let {
                    return it
                }

                val createdDatabase = buildDatabase(context)
                database = createdDatabase
                return createdDatabase
            }
        }

        /**
         * Alias of getDatabase, returning the same instance.
         */
        fun getInstance(context: Context) = getDatabase(context)

        private fun buildDatabase(context: Context): UserDatabase {
            val builder = Room.databaseBuilder(
                context.applicationContext,
                UserDatabase::class.java,
                "OneAppDB_User2"
            )

            // Room throws when it opens a version 1 file with no migration path, so this migration
            // is what lets existing data open.
            builder.addMigrations(DataBaseUpData.MigrationBook_1_2)

            return builder.build()
        }
    }
}
