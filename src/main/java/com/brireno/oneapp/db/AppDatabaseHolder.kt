/*
 * Builds one AppDatabase on first request and returns that same instance on each later call. A
 * volatile field and a second check inside synchronized stop concurrent first callers from
 * building two.
 */
package com.brireno.oneapp.db

import android.content.Context
import androidx.room.Room

/**
 * 数据库单例持有类
 */
class AppDatabaseHolder {
    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            //双重校验锁式
            // (也是单例模式的一种写法)
            return instance ?: synchronized(this) {
                instance ?: buildDatabase(context).also { instance = it }
            }

        }

        fun getInstance(context: Context) = getDatabase(context)

        /**
         * 构建数据库
         */
        private fun buildDatabase(context: Context): AppDatabase {
            // Passes the application context so the database does not hold an Activity alive; the
            // string is the file name on disk.
            return Room.databaseBuilder(
                context.applicationContext,
                AppDatabase::class.java,
                "OneAppDB31"
            ).build()
        }

    }
}
