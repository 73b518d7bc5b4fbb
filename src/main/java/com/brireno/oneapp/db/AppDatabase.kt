/*
 * Declares the one Room database that holds twelve entity tables and hands out one DAO per table,
 * plus a DAO that clears the app table. Columns that SQLite cannot store directly go through the
 * listed Gson-based converters, which turn objects and lists into JSON text.
 */
package com.brireno.oneapp.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.brireno.moduleprojecttracker.net.data.RankBean
import com.brireno.oneapp.net.data.AppCheckInfo
import com.brireno.oneapp.net.data.AppInfo
import com.brireno.oneapp.net.data.BannerResponse
import com.brireno.oneapp.net.data.Course
import com.brireno.oneapp.net.data.Document
import com.brireno.oneapp.net.data.LightApp
import com.brireno.oneapp.net.data.LocalWebApp
import com.brireno.oneapp.net.data.OfficialDocument
import com.brireno.oneapp.net.data.OfflineModeBean
import com.brireno.oneapp.net.data.ScanHistoryBean
import com.brireno.oneapp.net.data.SearchHistoryBean

/**
 * Schema version is 1 and exportSchema is false, so no schema file is written. If an entity's
 * fields change without a version bump and a migration, the builder in AppDatabaseHolder, which
 * sets no fallback, cannot open an existing database file.
 */
@Database(
    entities = [AppInfo::class
        , Course::class
        , Document::class
        , RankBean::class
        , LightApp::class
        , LocalWebApp::class
        , OfficialDocument::class
        , SearchHistoryBean::class
        , OfflineModeBean::class
        , ScanHistoryBean::class
        , BannerResponse::class
        , AppCheckInfo::class
    ], version = 1, exportSchema = false
)


/**
 * These converters are registered for the whole database, so they apply to every entity and DAO in
 * it.
 */
@TypeConverters(
    PermissionConverter::class,
    AppGroupConverter::class,
    BannerConverter::class,
    TokenConverter::class,
    AppItemConverter::class,
    UserInfoConverter::class
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun appDao(): AppDao
    abstract fun appCheckDao(): AppCheckDao
    abstract fun courseDao(): CourseDao
    abstract fun documentDao(): DocumentDao
    abstract fun rankDao(): RankDao
    abstract fun lightAppDao(): LightAppDao
    abstract fun localWebAppDao(): LocalWebAppDao
    abstract fun officialDocumentDao(): OfficialDocumentDao
    abstract fun searchHistoryDao(): SearchHistoryDao
    abstract fun offlineModeDao(): OfflineModeDao
    abstract fun scanHistoryDao(): ScanHistoryDao
    abstract fun bannerDao(): BannerDao
    /**
     * Runs the same DELETE on the app table as appDao().deleteAll().
     */
    abstract fun clearableDao(): ClearableDao

}
