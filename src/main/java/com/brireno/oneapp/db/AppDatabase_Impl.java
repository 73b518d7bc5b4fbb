/*
 * Supplies the app's Room database with its concrete schema and its DAO access. createOpenHelper
 * gives a RoomOpenHelper delegate to the SupportSQLite helper that the configuration's factory
 * builds. That delegate creates thirteen tables on a fresh file, checks each table's columns
 * against the expected layout when the version changes, and relays lifecycle events to registered
 * callbacks. createInvalidationTracker names the same thirteen tables, so observers hear about
 * writes to them. clearAllTables empties them all in one transaction. Each DAO getter builds its
 * DAO lazily under this object's lock and caches it in a volatile field, so later calls return
 * that same instance.
 */
package com.brireno.oneapp.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO field starts null and is set once by its getter. Volatile lets the unlocked null
  // check in the getter see a fully constructed DAO that another thread published inside the lock.
  private volatile BannerDao _bannerDao;

  private volatile CourseDao _courseDao;

  // Holds the AppDao that appDao() returns, built as an AppInfoDaoImpl.
  private volatile AppDao _appInfoDao;

  private volatile DocumentDao _documentDao;

  // Holds the ScanHistoryDao that scanHistoryDao() returns, built as a ScanHistoryDaoImpl.
  private volatile ScanHistoryDao _appCheckDao;

  // Holds the AppCheckDao that appCheckDao() returns, built as an AppCheckInfoDaoImpl.
  private volatile AppCheckDao _documentDao_1;

  private volatile OfflineModeDao _offlineModeDao;

  // Holds the RankDao that rankDao() returns, built as a RankDaoImpl.
  private volatile RankDao _newsDao;

  private volatile LightAppDao _lightAppDao;

  private volatile LocalWebAppDao _localWebAppDao;

  // Holds the ClearableDao that clearableDao() returns, built as a NewsDaoImpl.
  private volatile ClearableDao _officialDocumentDao;

  // Holds the OfficialDocumentDao that officialDocumentDao() returns, built as an
  // OfficialDocumentDaoImpl.
  private volatile OfficialDocumentDao _scanHistoryDao;

  private volatile SearchHistoryDao _searchHistoryDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper drives the open sequence. On a fresh file it runs createAllTables, then
    // onCreate. On a version change it runs onPreMigrate, the configured migrations,
    // onValidateSchema and onPostMigrate, or it drops and recreates every table when destructive
    // fallback applies. onOpen runs at the end of every open. The 2 is the schema version. The two
    // strings after the delegate are the identity and legacy hashes that Room checks against
    // room_master_table, so a schema edit without a version bump is caught.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS makes each statement harmless on a file that already has the table. With
        // AUTOINCREMENT on the INTEGER key bannerId, SQLite assigns the value on insert and never
        // reuses a deleted one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BannerResponse` (`APP_HP_BANNER` TEXT, `APP_HP_BOTTOM` TEXT, `APP_HP_QD` TEXT, `APP_HP_RH` TEXT, `bannerId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Course` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `photoUrl` TEXT NOT NULL, `uploadDate` TEXT, `uploadUserName` TEXT, `fileType` TEXT, `h5Type` TEXT, `knowledgeUrl` TEXT, `knowledgeType` TEXT, `courseKey` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // Backticks quote every identifier. That is what lets a column here be named `all`, and
        // columns in News and OfficialDocument be named `desc` and `key`, even though these are
        // SQL keywords.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AppInfo` (`own` TEXT NOT NULL, `all` TEXT NOT NULL, `keyId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Document` (`docCreator` TEXT NOT NULL, `docScore` TEXT, `docEvalCount` TEXT, `docSubject` TEXT NOT NULL, `docCategory` TEXT, `docPublishTime` TEXT, `viewUrl` TEXT NOT NULL, `docReadCount` TEXT, `docIntrCount` TEXT, `documentKey` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // ScanHistoryBean repeats Course's and Document's columns side by side in one row, but all
        // of those copies are nullable. courseKey and documentKey are plain INTEGER columns here,
        // not keys. So a row may carry course fields, document fields or neither, and only
        // scanHistoryKey identifies it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ScanHistoryBean` (`type` INTEGER NOT NULL, `refreshTime` INTEGER NOT NULL, `userId` TEXT NOT NULL, `flag` TEXT NOT NULL, `scanHistoryKey` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT, `title` TEXT, `photoUrl` TEXT, `uploadDate` TEXT, `uploadUserName` TEXT, `fileType` TEXT, `h5Type` TEXT, `knowledgeUrl` TEXT, `knowledgeType` TEXT, `courseKey` INTEGER, `docCreator` TEXT, `docScore` TEXT, `docEvalCount` TEXT, `docSubject` TEXT, `docCategory` TEXT, `docPublishTime` TEXT, `viewUrl` TEXT, `docReadCount` TEXT, `docIntrCount` TEXT, `documentKey` INTEGER)");
        // AppCheckInfo uses a caller-supplied TEXT primary key with no AUTOINCREMENT, so each
        // appId can appear in at most one row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AppCheckInfo` (`appId` TEXT NOT NULL, `peopleIds` TEXT NOT NULL, PRIMARY KEY(`appId`))");
        // userId must be non-null but is not unique, because the autoincrement id is the key;
        // several rows may share a userId.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OfflineModeBean` (`userId` TEXT NOT NULL, `userInfo` TEXT, `token` TEXT, `permissionData` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // News and OfficialDocument each pair an autoincrement `key` with a separate nullable text
        // `id`, so the schema does not stop two rows from having the same id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `News` (`publishTime` TEXT, `lastModifiedTime` TEXT, `subject` TEXT, `importance` INTEGER, `author` TEXT, `link` TEXT, `dept` TEXT, `authorid` TEXT, `readCount` TEXT, `imglink` TEXT, `istop` INTEGER, `id` TEXT, `desc` TEXT, `key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OfficialDocument` (`drafter` TEXT, `nodevalue` TEXT, `number` TEXT, `unit` TEXT, `subject` TEXT, `drafterid` TEXT, `publishtime` TEXT, `link` TEXT, `handlerids` TEXT, `id` TEXT, `handlernames` TEXT, `status` TEXT, `key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // amount is the only REAL column in the schema. Its declared type has to stay REAL here
        // and in the validation below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RankBean` (`project_name` TEXT, `amount` REAL, `unit` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // LightApp is keyed by a caller-supplied TEXT id, like AppCheckInfo, so each id appears
        // once.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LightApp` (`appName` TEXT NOT NULL, `path` TEXT NOT NULL, `resourceCode` TEXT NOT NULL, `id` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Only name and path must be non-null; nothing here prevents repeated values, and the row
        // identity comes from the autoincrement id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LocalWebApp` (`name` TEXT NOT NULL, `path` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SearchHistoryBean` (`name` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // room_master_table is not in dropAllTables, so it survives a destructive reset. It holds
        // the identity hash that Room compares on open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps exactly one hash row. Running this again
        // overwrites that row instead of adding a second one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0e8da5e83c071e0e443c86d626c79fe9')");
      }

      // Drops the same thirteen tables that createAllTables makes, in the same order, and leaves
      // room_master_table in place. This runs on the destructive fallback path, and the tables are
      // recreated afterwards.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `BannerResponse`");
        _db.execSQL("DROP TABLE IF EXISTS `Course`");
        _db.execSQL("DROP TABLE IF EXISTS `AppInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `Document`");
        _db.execSQL("DROP TABLE IF EXISTS `ScanHistoryBean`");
        _db.execSQL("DROP TABLE IF EXISTS `AppCheckInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `OfflineModeBean`");
        _db.execSQL("DROP TABLE IF EXISTS `News`");
        _db.execSQL("DROP TABLE IF EXISTS `OfficialDocument`");
        _db.execSQL("DROP TABLE IF EXISTS `RankBean`");
        _db.execSQL("DROP TABLE IF EXISTS `LightApp`");
        _db.execSQL("DROP TABLE IF EXISTS `LocalWebApp`");
        _db.execSQL("DROP TABLE IF EXISTS `SearchHistoryBean`");
        // Callbacks hear of the destructive migration only after every drop has run. A null
        // callback list just skips the notification.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs right after createAllTables on a new file, so each registered callback sees the
      // tables already present and still empty.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is stored first because the invalidation tracker and the callbacks
        // below work through mDatabase.
        mDatabase = _db;
        // Sets up change tracking on this connection before callbacks run, so the tracker is ready
        // for any queries those callbacks issue.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Before any migration step, removes the triggers Room uses to keep FTS tables in sync, so
      // migration SQL operates on the plain tables.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Builds the expected TableInfo for each table in turn and compares it with what
      // TableInfo.read finds in the file. The first mismatch returns a failed result at once, and
      // success comes only when all thirteen match. Room treats a failed result as fatal and will
      // not open the database. Any change to a table's columns therefore has to be reflected in
      // createAllTables, here, and in a migration with a higher version.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The map's initial capacity equals the table's column count, five here. Keys are column
        // names, so insertion order plays no part in the comparison.
        final HashMap<String, TableInfo.Column> _columnsBannerResponse = new HashMap<String, TableInfo.Column>(5);
        // The Column arguments are the name, the declared type, the not-null flag, the primary-key
        // position (0 when the column is outside the key), the default value (null for none), and
        // where the definition came from.
        _columnsBannerResponse.put("APP_HP_BANNER", new TableInfo.Column("APP_HP_BANNER", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBannerResponse.put("APP_HP_BOTTOM", new TableInfo.Column("APP_HP_BOTTOM", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBannerResponse.put("APP_HP_QD", new TableInfo.Column("APP_HP_QD", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBannerResponse.put("APP_HP_RH", new TableInfo.Column("APP_HP_RH", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // bannerId is the only key column: notNull is true and its position is 1. This matches
        // INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL in createAllTables.
        _columnsBannerResponse.put("bannerId", new TableInfo.Column("bannerId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // No table in this schema declares foreign keys or indices, so these sets, and their
        // counterparts for every table, are created empty.
        final HashSet<TableInfo.ForeignKey> _foreignKeysBannerResponse = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBannerResponse = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBannerResponse = new TableInfo("BannerResponse", _columnsBannerResponse, _foreignKeysBannerResponse, _indicesBannerResponse);
        // Reads the live table's columns, key positions, foreign keys and indices from the open
        // file; a table that is missing reads back with no columns and fails the check.
        final TableInfo _existingBannerResponse = TableInfo.read(_db, "BannerResponse");
        // equals compares the whole layout, so one flipped not-null flag or one renamed column is
        // enough to fail validation.
        if (! _infoBannerResponse.equals(_existingBannerResponse)) {
          // The failure message names the table and its entity class and prints the expected and
          // found layouts, so the log shows which column differs.
          return new RoomOpenHelper.ValidationResult(false, "BannerResponse(com.brireno.oneapp.net.data.BannerResponse).\n"
                  + " Expected:\n" + _infoBannerResponse + "\n"
                  + " Found:\n" + _existingBannerResponse);
        }
        final HashMap<String, TableInfo.Column> _columnsCourse = new HashMap<String, TableInfo.Column>(10);
        // In Course, id, title and photoUrl are flagged not-null (true) to match their NOT NULL
        // declarations; the six other text columns are nullable (false).
        _columnsCourse.put("id", new TableInfo.Column("id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourse.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourse.put("photoUrl", new TableInfo.Column("photoUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourse.put("uploadDate", new TableInfo.Column("uploadDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourse.put("uploadUserName", new TableInfo.Column("uploadUserName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourse.put("fileType", new TableInfo.Column("fileType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourse.put("h5Type", new TableInfo.Column("h5Type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourse.put("knowledgeUrl", new TableInfo.Column("knowledgeUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourse.put("knowledgeType", new TableInfo.Column("knowledgeType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourse.put("courseKey", new TableInfo.Column("courseKey", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCourse = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCourse = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCourse = new TableInfo("Course", _columnsCourse, _foreignKeysCourse, _indicesCourse);
        final TableInfo _existingCourse = TableInfo.read(_db, "Course");
        if (! _infoCourse.equals(_existingCourse)) {
          return new RoomOpenHelper.ValidationResult(false, "Course(com.brireno.oneapp.net.data.Course).\n"
                  + " Expected:\n" + _infoCourse + "\n"
                  + " Found:\n" + _existingCourse);
        }
        final HashMap<String, TableInfo.Column> _columnsAppInfo = new HashMap<String, TableInfo.Column>(3);
        // Both text columns of AppInfo are required, mirroring the NOT NULL on `own` and `all`.
        _columnsAppInfo.put("own", new TableInfo.Column("own", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppInfo.put("all", new TableInfo.Column("all", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppInfo.put("keyId", new TableInfo.Column("keyId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppInfo = new TableInfo("AppInfo", _columnsAppInfo, _foreignKeysAppInfo, _indicesAppInfo);
        final TableInfo _existingAppInfo = TableInfo.read(_db, "AppInfo");
        if (! _infoAppInfo.equals(_existingAppInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "AppInfo(com.brireno.oneapp.net.data.AppInfo).\n"
                  + " Expected:\n" + _infoAppInfo + "\n"
                  + " Found:\n" + _existingAppInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsDocument = new HashMap<String, TableInfo.Column>(10);
        _columnsDocument.put("docCreator", new TableInfo.Column("docCreator", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocument.put("docScore", new TableInfo.Column("docScore", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocument.put("docEvalCount", new TableInfo.Column("docEvalCount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocument.put("docSubject", new TableInfo.Column("docSubject", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocument.put("docCategory", new TableInfo.Column("docCategory", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocument.put("docPublishTime", new TableInfo.Column("docPublishTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocument.put("viewUrl", new TableInfo.Column("viewUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocument.put("docReadCount", new TableInfo.Column("docReadCount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocument.put("docIntrCount", new TableInfo.Column("docIntrCount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocument.put("documentKey", new TableInfo.Column("documentKey", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDocument = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDocument = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDocument = new TableInfo("Document", _columnsDocument, _foreignKeysDocument, _indicesDocument);
        final TableInfo _existingDocument = TableInfo.read(_db, "Document");
        if (! _infoDocument.equals(_existingDocument)) {
          return new RoomOpenHelper.ValidationResult(false, "Document(com.brireno.oneapp.net.data.Document).\n"
                  + " Expected:\n" + _infoDocument + "\n"
                  + " Found:\n" + _existingDocument);
        }
        // The 25 columns are the five the table owns, nine Course columns plus courseKey, and nine
        // Document columns plus documentKey: 5 + 10 + 10.
        final HashMap<String, TableInfo.Column> _columnsScanHistoryBean = new HashMap<String, TableInfo.Column>(25);
        _columnsScanHistoryBean.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanHistoryBean.put("refreshTime", new TableInfo.Column("refreshTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanHistoryBean.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanHistoryBean.put("flag", new TableInfo.Column("flag", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanHistoryBean.put("scanHistoryKey", new TableInfo.Column("scanHistoryKey", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Unlike in Course and Document, every embedded column is nullable here (false), matching
        // the CREATE statement, which gives them no NOT NULL.
        _columnsScanHistoryBean.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanHistoryBean.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanHistoryBean.put("photoUrl", new TableInfo.Column("photoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanHistoryBean.put("uploadDate", new TableInfo.Column("uploadDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanHistoryBean.put("uploadUserName", new TableInfo.Column("uploadUserName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanHistoryBean.put("fileType", new TableInfo.Column("fileType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanHistoryBean.put("h5Type", new TableInfo.Column("h5Type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanHistoryBean.put("knowledgeUrl", new TableInfo.Column("knowledgeUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanHistoryBean.put("knowledgeType", new TableInfo.Column("knowledgeType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // courseKey has position 0 here, while in Course it is the key at position 1. A change to
        // its flags in one table does not carry over to the other.
        _columnsScanHistoryBean.put("courseKey", new TableInfo.Column("courseKey", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanHistoryBean.put("docCreator", new TableInfo.Column("docCreator", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanHistoryBean.put("docScore", new TableInfo.Column("docScore", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanHistoryBean.put("docEvalCount", new TableInfo.Column("docEvalCount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanHistoryBean.put("docSubject", new TableInfo.Column("docSubject", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanHistoryBean.put("docCategory", new TableInfo.Column("docCategory", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanHistoryBean.put("docPublishTime", new TableInfo.Column("docPublishTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanHistoryBean.put("viewUrl", new TableInfo.Column("viewUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanHistoryBean.put("docReadCount", new TableInfo.Column("docReadCount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanHistoryBean.put("docIntrCount", new TableInfo.Column("docIntrCount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanHistoryBean.put("documentKey", new TableInfo.Column("documentKey", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysScanHistoryBean = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesScanHistoryBean = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoScanHistoryBean = new TableInfo("ScanHistoryBean", _columnsScanHistoryBean, _foreignKeysScanHistoryBean, _indicesScanHistoryBean);
        final TableInfo _existingScanHistoryBean = TableInfo.read(_db, "ScanHistoryBean");
        if (! _infoScanHistoryBean.equals(_existingScanHistoryBean)) {
          return new RoomOpenHelper.ValidationResult(false, "ScanHistoryBean(com.brireno.oneapp.net.data.ScanHistoryBean).\n"
                  + " Expected:\n" + _infoScanHistoryBean + "\n"
                  + " Found:\n" + _existingScanHistoryBean);
        }
        final HashMap<String, TableInfo.Column> _columnsAppCheckInfo = new HashMap<String, TableInfo.Column>(2);
        // appId gets position 1 even though it is TEXT, matching PRIMARY KEY(`appId`) in
        // createAllTables.
        _columnsAppCheckInfo.put("appId", new TableInfo.Column("appId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppCheckInfo.put("peopleIds", new TableInfo.Column("peopleIds", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppCheckInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppCheckInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppCheckInfo = new TableInfo("AppCheckInfo", _columnsAppCheckInfo, _foreignKeysAppCheckInfo, _indicesAppCheckInfo);
        final TableInfo _existingAppCheckInfo = TableInfo.read(_db, "AppCheckInfo");
        if (! _infoAppCheckInfo.equals(_existingAppCheckInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "AppCheckInfo(com.brireno.oneapp.net.data.AppCheckInfo).\n"
                  + " Expected:\n" + _infoAppCheckInfo + "\n"
                  + " Found:\n" + _existingAppCheckInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsOfflineModeBean = new HashMap<String, TableInfo.Column>(5);
        _columnsOfflineModeBean.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineModeBean.put("userInfo", new TableInfo.Column("userInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineModeBean.put("token", new TableInfo.Column("token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineModeBean.put("permissionData", new TableInfo.Column("permissionData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineModeBean.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOfflineModeBean = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOfflineModeBean = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOfflineModeBean = new TableInfo("OfflineModeBean", _columnsOfflineModeBean, _foreignKeysOfflineModeBean, _indicesOfflineModeBean);
        final TableInfo _existingOfflineModeBean = TableInfo.read(_db, "OfflineModeBean");
        if (! _infoOfflineModeBean.equals(_existingOfflineModeBean)) {
          return new RoomOpenHelper.ValidationResult(false, "OfflineModeBean(com.brireno.oneapp.net.data.OfflineModeBean).\n"
                  + " Expected:\n" + _infoOfflineModeBean + "\n"
                  + " Found:\n" + _existingOfflineModeBean);
        }
        final HashMap<String, TableInfo.Column> _columnsNews = new HashMap<String, TableInfo.Column>(14);
        _columnsNews.put("publishTime", new TableInfo.Column("publishTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNews.put("lastModifiedTime", new TableInfo.Column("lastModifiedTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNews.put("subject", new TableInfo.Column("subject", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNews.put("importance", new TableInfo.Column("importance", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNews.put("author", new TableInfo.Column("author", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNews.put("link", new TableInfo.Column("link", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNews.put("dept", new TableInfo.Column("dept", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNews.put("authorid", new TableInfo.Column("authorid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNews.put("readCount", new TableInfo.Column("readCount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNews.put("imglink", new TableInfo.Column("imglink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNews.put("istop", new TableInfo.Column("istop", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNews.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNews.put("desc", new TableInfo.Column("desc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // key is the only NOT NULL column in News; every other column, including the text id, is
        // nullable.
        _columnsNews.put("key", new TableInfo.Column("key", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNews = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNews = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNews = new TableInfo("News", _columnsNews, _foreignKeysNews, _indicesNews);
        final TableInfo _existingNews = TableInfo.read(_db, "News");
        if (! _infoNews.equals(_existingNews)) {
          return new RoomOpenHelper.ValidationResult(false, "News(com.brireno.oneapp.net.data.News).\n"
                  + " Expected:\n" + _infoNews + "\n"
                  + " Found:\n" + _existingNews);
        }
        final HashMap<String, TableInfo.Column> _columnsOfficialDocument = new HashMap<String, TableInfo.Column>(13);
        _columnsOfficialDocument.put("drafter", new TableInfo.Column("drafter", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfficialDocument.put("nodevalue", new TableInfo.Column("nodevalue", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfficialDocument.put("number", new TableInfo.Column("number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfficialDocument.put("unit", new TableInfo.Column("unit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfficialDocument.put("subject", new TableInfo.Column("subject", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfficialDocument.put("drafterid", new TableInfo.Column("drafterid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfficialDocument.put("publishtime", new TableInfo.Column("publishtime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfficialDocument.put("link", new TableInfo.Column("link", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfficialDocument.put("handlerids", new TableInfo.Column("handlerids", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfficialDocument.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfficialDocument.put("handlernames", new TableInfo.Column("handlernames", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfficialDocument.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfficialDocument.put("key", new TableInfo.Column("key", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOfficialDocument = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOfficialDocument = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOfficialDocument = new TableInfo("OfficialDocument", _columnsOfficialDocument, _foreignKeysOfficialDocument, _indicesOfficialDocument);
        final TableInfo _existingOfficialDocument = TableInfo.read(_db, "OfficialDocument");
        if (! _infoOfficialDocument.equals(_existingOfficialDocument)) {
          return new RoomOpenHelper.ValidationResult(false, "OfficialDocument(com.brireno.oneapp.net.data.OfficialDocument).\n"
                  + " Expected:\n" + _infoOfficialDocument + "\n"
                  + " Found:\n" + _existingOfficialDocument);
        }
        final HashMap<String, TableInfo.Column> _columnsRankBean = new HashMap<String, TableInfo.Column>(4);
        _columnsRankBean.put("project_name", new TableInfo.Column("project_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // amount's REAL type here has to agree with the CREATE statement, or RankBean fails
        // validation.
        _columnsRankBean.put("amount", new TableInfo.Column("amount", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRankBean.put("unit", new TableInfo.Column("unit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRankBean.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRankBean = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRankBean = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRankBean = new TableInfo("RankBean", _columnsRankBean, _foreignKeysRankBean, _indicesRankBean);
        final TableInfo _existingRankBean = TableInfo.read(_db, "RankBean");
        if (! _infoRankBean.equals(_existingRankBean)) {
          // RankBean's entity class lives in a different package from the others, but its table is
          // created, validated, tracked and cleared together with the rest.
          return new RoomOpenHelper.ValidationResult(false, "RankBean(com.brireno.moduleprojecttracker.net.data.RankBean).\n"
                  + " Expected:\n" + _infoRankBean + "\n"
                  + " Found:\n" + _existingRankBean);
        }
        final HashMap<String, TableInfo.Column> _columnsLightApp = new HashMap<String, TableInfo.Column>(4);
        _columnsLightApp.put("appName", new TableInfo.Column("appName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLightApp.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLightApp.put("resourceCode", new TableInfo.Column("resourceCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The TEXT id at position 1 is LightApp's whole key; it is supplied on insert rather than
        // generated.
        _columnsLightApp.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLightApp = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLightApp = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLightApp = new TableInfo("LightApp", _columnsLightApp, _foreignKeysLightApp, _indicesLightApp);
        final TableInfo _existingLightApp = TableInfo.read(_db, "LightApp");
        if (! _infoLightApp.equals(_existingLightApp)) {
          return new RoomOpenHelper.ValidationResult(false, "LightApp(com.brireno.oneapp.net.data.LightApp).\n"
                  + " Expected:\n" + _infoLightApp + "\n"
                  + " Found:\n" + _existingLightApp);
        }
        final HashMap<String, TableInfo.Column> _columnsLocalWebApp = new HashMap<String, TableInfo.Column>(3);
        _columnsLocalWebApp.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalWebApp.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalWebApp.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalWebApp = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalWebApp = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocalWebApp = new TableInfo("LocalWebApp", _columnsLocalWebApp, _foreignKeysLocalWebApp, _indicesLocalWebApp);
        final TableInfo _existingLocalWebApp = TableInfo.read(_db, "LocalWebApp");
        if (! _infoLocalWebApp.equals(_existingLocalWebApp)) {
          return new RoomOpenHelper.ValidationResult(false, "LocalWebApp(com.brireno.oneapp.net.data.LocalWebApp).\n"
                  + " Expected:\n" + _infoLocalWebApp + "\n"
                  + " Found:\n" + _existingLocalWebApp);
        }
        final HashMap<String, TableInfo.Column> _columnsSearchHistoryBean = new HashMap<String, TableInfo.Column>(2);
        // SearchHistoryBean needs only a non-null name beside its autoincrement id.
        _columnsSearchHistoryBean.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchHistoryBean.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSearchHistoryBean = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSearchHistoryBean = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSearchHistoryBean = new TableInfo("SearchHistoryBean", _columnsSearchHistoryBean, _foreignKeysSearchHistoryBean, _indicesSearchHistoryBean);
        final TableInfo _existingSearchHistoryBean = TableInfo.read(_db, "SearchHistoryBean");
        if (! _infoSearchHistoryBean.equals(_existingSearchHistoryBean)) {
          return new RoomOpenHelper.ValidationResult(false, "SearchHistoryBean(com.brireno.oneapp.net.data.SearchHistoryBean).\n"
                  + " Expected:\n" + _infoSearchHistoryBean + "\n"
                  + " Found:\n" + _existingSearchHistoryBean);
        }
        // Reached only after all thirteen tables have matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // No work follows migrations and validation for this schema.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "0e8da5e83c071e0e443c86d626c79fe9", "8568869633ebc59755d4a97a107a32b8");
    // The helper configuration carries the file name from the Room configuration and the
    // RoomOpenHelper callback built above. That callback is how the delegate's methods get called
    // when the file is opened.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The configuration's factory chooses the helper implementation. Nothing is opened here, and
    // the callback runs only when a database is first requested from the helper.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because no FTS shadow tables and no views feed the tracker.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Lists the same thirteen table names as createAllTables. A table left out here could change
    // without notifying observers of queries that read it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "BannerResponse","Course","AppInfo","Document","ScanHistoryBean","AppCheckInfo","OfflineModeBean","News","OfficialDocument","RankBean","LightApp","LocalWebApp","SearchHistoryBean");
  }

  // Deletes every row from all thirteen tables while keeping the schema, then checkpoints the log
  // and compacts the file.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the configuration allows main-thread queries,
    // because the deletes and VACUUM block on disk I/O.
    super.assertNotMainThread();
    // The writable database is fetched once and used for the deletes, the checkpoint and the
    // VACUUM.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All thirteen deletes share one transaction, so either every table is emptied or, if a
      // DELETE throws, none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `BannerResponse`");
      _db.execSQL("DELETE FROM `Course`");
      _db.execSQL("DELETE FROM `AppInfo`");
      _db.execSQL("DELETE FROM `Document`");
      _db.execSQL("DELETE FROM `ScanHistoryBean`");
      _db.execSQL("DELETE FROM `AppCheckInfo`");
      _db.execSQL("DELETE FROM `OfflineModeBean`");
      _db.execSQL("DELETE FROM `News`");
      _db.execSQL("DELETE FROM `OfficialDocument`");
      _db.execSQL("DELETE FROM `RankBean`");
      _db.execSQL("DELETE FROM `LightApp`");
      _db.execSQL("DELETE FROM `LocalWebApp`");
      _db.execSQL("DELETE FROM `SearchHistoryBean`");
      // Without this mark, endTransaction rolls back, and a failure in any DELETE leaves every row
      // in place.
      super.setTransactionSuccessful();
    } finally {
      // Sits in finally so the transaction is closed even on failure; the checkpoint and VACUUM
      // below then run in both cases.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction. If clearAllTables was called while an outer
      // transaction is still open, VACUUM is skipped: the rows are gone, but the file is not
      // compacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Returns one BannerDaoImpl per database object. The first check reads the volatile field
  // without locking, so only callers that race on the very first access ever take the lock.
  @Override
  public BannerDao bannerDao() {
    if (_bannerDao != null) {
      return _bannerDao;
    } else {
      // Every DAO getter locks on this same database object. Re-checking for null inside the lock
      // means two racing threads build at most one BannerDaoImpl, and the loser returns the
      // winner's instance.
      synchronized(this) {
        if(_bannerDao == null) {
          _bannerDao = new BannerDaoImpl(this);
        }
        return _bannerDao;
      }
    }
  }

  // Same lazy build-once pattern as bannerDao(), caching a CourseDaoImpl in _courseDao.
  @Override
  public CourseDao courseDao() {
    if (_courseDao != null) {
      return _courseDao;
    } else {
      synchronized(this) {
        if(_courseDao == null) {
          _courseDao = new CourseDaoImpl(this);
        }
        return _courseDao;
      }
    }
  }

  // Caches its AppInfoDaoImpl in _appInfoDao under the shared lock.
  @Override
  public AppDao appDao() {
    if (_appInfoDao != null) {
      return _appInfoDao;
    } else {
      synchronized(this) {
        if(_appInfoDao == null) {
          _appInfoDao = new AppInfoDaoImpl(this);
        }
        return _appInfoDao;
      }
    }
  }

  @Override
  public DocumentDao documentDao() {
    if (_documentDao != null) {
      return _documentDao;
    } else {
      synchronized(this) {
        if(_documentDao == null) {
          _documentDao = new DocumentDaoImpl(this);
        }
        return _documentDao;
      }
    }
  }

  // Reads and fills _appCheckDao, which holds the ScanHistoryDaoImpl.
  @Override
  public ScanHistoryDao scanHistoryDao() {
    if (_appCheckDao != null) {
      return _appCheckDao;
    } else {
      synchronized(this) {
        if(_appCheckDao == null) {
          _appCheckDao = new ScanHistoryDaoImpl(this);
        }
        return _appCheckDao;
      }
    }
  }

  // Reads and fills _documentDao_1, which holds the AppCheckInfoDaoImpl.
  @Override
  public AppCheckDao appCheckDao() {
    if (_documentDao_1 != null) {
      return _documentDao_1;
    } else {
      synchronized(this) {
        if(_documentDao_1 == null) {
          _documentDao_1 = new AppCheckInfoDaoImpl(this);
        }
        return _documentDao_1;
      }
    }
  }

  @Override
  public OfflineModeDao offlineModeDao() {
    if (_offlineModeDao != null) {
      return _offlineModeDao;
    } else {
      synchronized(this) {
        if(_offlineModeDao == null) {
          _offlineModeDao = new OfflineModeDaoImpl(this);
        }
        return _offlineModeDao;
      }
    }
  }

  // Reads and fills _newsDao, which holds the RankDaoImpl.
  @Override
  public RankDao rankDao() {
    if (_newsDao != null) {
      return _newsDao;
    } else {
      synchronized(this) {
        if(_newsDao == null) {
          _newsDao = new RankDaoImpl(this);
        }
        return _newsDao;
      }
    }
  }

  @Override
  public LightAppDao lightAppDao() {
    if (_lightAppDao != null) {
      return _lightAppDao;
    } else {
      synchronized(this) {
        if(_lightAppDao == null) {
          _lightAppDao = new LightAppDaoImpl(this);
        }
        return _lightAppDao;
      }
    }
  }

  @Override
  public LocalWebAppDao localWebAppDao() {
    if (_localWebAppDao != null) {
      return _localWebAppDao;
    } else {
      synchronized(this) {
        if(_localWebAppDao == null) {
          _localWebAppDao = new LocalWebAppDaoImpl(this);
        }
        return _localWebAppDao;
      }
    }
  }

  // Reads and fills _officialDocumentDao; the ClearableDao it returns is a NewsDaoImpl.
  @Override
  public ClearableDao clearableDao() {
    if (_officialDocumentDao != null) {
      return _officialDocumentDao;
    } else {
      synchronized(this) {
        if(_officialDocumentDao == null) {
          _officialDocumentDao = new NewsDaoImpl(this);
        }
        return _officialDocumentDao;
      }
    }
  }

  // Reads and fills _scanHistoryDao, which holds the OfficialDocumentDaoImpl.
  @Override
  public OfficialDocumentDao officialDocumentDao() {
    if (_scanHistoryDao != null) {
      return _scanHistoryDao;
    } else {
      synchronized(this) {
        if(_scanHistoryDao == null) {
          _scanHistoryDao = new OfficialDocumentDaoImpl(this);
        }
        return _scanHistoryDao;
      }
    }
  }

  // Same pattern, caching a SearchHistoryDaoImpl in _searchHistoryDao.
  @Override
  public SearchHistoryDao searchHistoryDao() {
    if (_searchHistoryDao != null) {
      return _searchHistoryDao;
    } else {
      synchronized(this) {
        if(_searchHistoryDao == null) {
          _searchHistoryDao = new SearchHistoryDaoImpl(this);
        }
        return _searchHistoryDao;
      }
    }
  }
}
