/*
 * Lazily builds a single Room database named "Acme_OneApp" on the application context and hands
 * the same instance to every caller.
 */
package com.brireno.modulebase.utils.db

import android.content.Context
import androidx.room.Room

class DBUtil {

    companion object {
        @Volatile
        private var instance: DataBase? = null

        private fun getRoom(context: Context): DataBase {
            return Room.databaseBuilder(
                context.applicationContext,
                DataBase::class.java,
                "Acme_OneApp"
            )
                .build()
        }

        fun getInstance(context: Context): DataBase {
            // Checks again inside the lock so that two threads racing on first use build only one
            // database.
            return instance ?: synchronized(this) {
                instance ?: getRoom(context).also { instance = it }
            }
        }
    }


}
