/*
 * Lazily builds one shared Room database named OneAppDB_travel1 from the application context.
 */
package com.brireno.moduletravel.db

import android.content.Context
import androidx.room.Room

class AppDatabaseProvider {
    companion object DatabaseCompanion{
        @Volatile
        private var INSTANCE: AppDatabase ? = null

        fun getInstance(context: Context) = getDatabase(context)

        fun getDatabase(context: Context):AppDatabase{
            // Double-checked locking: the volatile read skips the lock once the database is built,
            // and the second read inside synchronized stops two threads from both building it, so
            // instance is non-null on return.
            var instance = INSTANCE
            if (instance == null){
                synchronized(this){
                    instance = INSTANCE
                    if (instance == null){
                        instance = buildDatabase(context)
                        INSTANCE = instance
                    }
                }
            }
            return instance!!
        }

        private fun buildDatabase(context: android.content.Context): AppDatabase {
            return Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "OneAppDB_travel1")
                .build()
        }
    }
}
