/*
 * Keeps one process-wide CommandDataBase. DatabaseProvider.getDatabase builds it lazily from the
 * application context and stores it through setInstance, and later callers read the same object
 * through getInstance. The volatile instance field is the only shared state, and setInstance can
 * also replace or clear it from outside the provider.
 */
package com.brireno.modulecommand.db

import android.content.Context
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object DatabaseHolder {

    val provider = DatabaseProvider()

    // 创建但未加入 Room 构建器
    private val migration1To2: Migration = object : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `hot_data` (`unit` TEXT, `title` TEXT, `subTitle` TEXT NOT NULL, `execTime` TEXT, `columns` TEXT, `rows` TEXT, `orgId` TEXT NOT NULL, `userId` TEXT NOT NULL, `resourceCode` TEXT NOT NULL, `keyId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        }
    }

    /**
     * Volatile so that a database published by one thread inside the synchronized block is visible
     * to threads taking the unlocked fast path.
     */
    @Volatile
    private var instance: CommandDataBase? = null

    fun getInstance(): CommandDataBase? = instance

    fun setInstance(db: CommandDataBase?) {
        instance = db
    }

    class DatabaseProvider {

        private fun buildDatabase(context: Context): CommandDataBase {
            // Uses applicationContext so the database never keeps an Activity alive when one is
            // passed as the context.
            val instance: CommandDataBase = Room
                .databaseBuilder(context.applicationContext, CommandDataBase::class.java, "Command_OneAppDB5")
                .build()
            return instance
        }

        fun getDatabase(context: Context): CommandDataBase {
            // Double-checked locking: the second getInstance inside the lock stops two threads
            // that both saw null from each building a database.
            return getInstance() ?: synchronized(this) {
                getInstance() ?: buildDatabase(context).also {
                    setInstance(it)
                }
            }
        }
    }
}
