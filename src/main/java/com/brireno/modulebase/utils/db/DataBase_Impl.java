/*
 * Room database implementation backing DataBase with two tables, SearchData and
 * ArchivesFilterData. createOpenHelper wires a version-1 delegate that creates, drops, opens and
 * validates the schema, and hands it to the configured SQLite helper factory. The identity hash is
 * written into room_master_table on creation, and Room compares it with the hash passed to
 * RoomOpenHelper when opening. DAO instances are created lazily and shared per database object;
 * clearAllTables empties both tables in one transaction and then compacts the file.
 */
package com.brireno.modulebase.utils.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.brireno.modulebase.utils.db.dao.ArchivesFilterDao;
import com.brireno.modulebase.utils.db.dao.ArchivesFilterDao_Impl;
import com.brireno.modulebase.utils.db.dao.SearchDao;
import com.brireno.modulebase.utils.db.dao.SearchDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DataBase_Impl extends DataBase {
  // Volatile so that the unlocked read in filterDao sees either null or a fully built DAO.
  private volatile ArchivesFilterDao _archivesFilterDao;

  private volatile SearchDao _searchDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version; a different version on disk sends Room through migration or
    // destructive recreation.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id uses AUTOINCREMENT, so SQLite never reuses row ids of deleted search rows;
        // ArchivesFilterData's id is a plain primary key set by the caller.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SearchData` (`text` TEXT NOT NULL, `flag` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ArchivesFilterData` (`typeName` TEXT NOT NULL, `typeCode` TEXT NOT NULL, `name` TEXT NOT NULL, `number` TEXT NOT NULL, `startTime` TEXT NOT NULL, `endTime` TEXT NOT NULL, `carrierName` TEXT NOT NULL, `carrierCode` TEXT NOT NULL, `time` TEXT NOT NULL, `id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Room's bookkeeping table, a single row with id 42 whose hash records which schema built
        // this file.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c3ed233708e2541dac3f859cae4b2009')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used for destructive migration: both tables are dropped before the callbacks are told,
        // and createAllTables then rebuilds them.
        _db.execSQL("DROP TABLE IF EXISTS `SearchData`");
        _db.execSQL("DROP TABLE IF EXISTS `ArchivesFilterData`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs only when the database file is first created, after createAllTables.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set before the callbacks run, so callbacks
        // that query see a tracked database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's full-text-search sync triggers before migration steps change the tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected shape of each table and compares it with what TableInfo.read finds
        // in the file; the first mismatch ends validation with a message showing both shapes.
        final HashMap<String, TableInfo.Column> _columnsSearchData = new HashMap<String, TableInfo.Column>(3);
        _columnsSearchData.put("text", new TableInfo.Column("text", "TEXT", true, 0, null, 1));
        _columnsSearchData.put("flag", new TableInfo.Column("flag", "TEXT", true, 0, null, 1));
        // The fourth argument is the primary key position: 1 makes id the first and only key
        // column, while 0 leaves a column out of the key.
        _columnsSearchData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSearchData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSearchData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSearchData = new TableInfo("SearchData", _columnsSearchData, _foreignKeysSearchData, _indicesSearchData);
        final TableInfo _existingSearchData = TableInfo.read(_db, "SearchData");
        if (!_infoSearchData.equals(_existingSearchData)) {
          return new RoomOpenHelper.ValidationResult(false, "SearchData(com.brireno.modulebase.utils.db.data.SearchData).\n"
                  + " Expected:\n" + _infoSearchData + "\n"
                  + " Found:\n" + _existingSearchData);
        }
        final HashMap<String, TableInfo.Column> _columnsArchivesFilterData = new HashMap<String, TableInfo.Column>(10);
        _columnsArchivesFilterData.put("typeName", new TableInfo.Column("typeName", "TEXT", true, 0, null, 1));
        _columnsArchivesFilterData.put("typeCode", new TableInfo.Column("typeCode", "TEXT", true, 0, null, 1));
        _columnsArchivesFilterData.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsArchivesFilterData.put("number", new TableInfo.Column("number", "TEXT", true, 0, null, 1));
        _columnsArchivesFilterData.put("startTime", new TableInfo.Column("startTime", "TEXT", true, 0, null, 1));
        _columnsArchivesFilterData.put("endTime", new TableInfo.Column("endTime", "TEXT", true, 0, null, 1));
        _columnsArchivesFilterData.put("carrierName", new TableInfo.Column("carrierName", "TEXT", true, 0, null, 1));
        _columnsArchivesFilterData.put("carrierCode", new TableInfo.Column("carrierCode", "TEXT", true, 0, null, 1));
        _columnsArchivesFilterData.put("time", new TableInfo.Column("time", "TEXT", true, 0, null, 1));
        _columnsArchivesFilterData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysArchivesFilterData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesArchivesFilterData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoArchivesFilterData = new TableInfo("ArchivesFilterData", _columnsArchivesFilterData, _foreignKeysArchivesFilterData, _indicesArchivesFilterData);
        final TableInfo _existingArchivesFilterData = TableInfo.read(_db, "ArchivesFilterData");
        if (!_infoArchivesFilterData.equals(_existingArchivesFilterData)) {
          return new RoomOpenHelper.ValidationResult(false, "ArchivesFilterData(com.brireno.modulebase.utils.db.data.ArchivesFilterData).\n"
                  + " Expected:\n" + _infoArchivesFilterData + "\n"
                  + " Found:\n" + _existingArchivesFilterData);
        }
        // Both tables matched, so the open proceeds.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "c3ed233708e2541dac3f859cae4b2009", "58644e74eec058803de5af264ef8fdcc");
    // The RoomOpenHelper above is the open callback the SQLite helper invokes for create, upgrade
    // and open.
    final SupportSQLiteOpenHelper.Configuration.Builder _builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _builder.name(configuration.name);
    _builder.callback(_openCallback);
    return configuration.sqliteOpenHelperFactory.create(_builder.build());
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Changes to these two tables are what notify observers; no shadow or view tables are mapped.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "SearchData","ArchivesFilterData");
  }

  @Override
  public void clearAllTables() {
    // The deletes and VACUUM block, so calls from the main thread are rejected.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `SearchData`");
      _db.execSQL("DELETE FROM `ArchivesFilterData`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The full checkpoint moves write-ahead-log pages into the main file so that VACUUM can
      // reclaim the freed space.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller still has one
      // open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ArchivesFilterDao filterDao() {
    // Lock-free fast path; the second null check under the lock keeps two threads from each
    // building a DAO.
    if (_archivesFilterDao != null) {
      return _archivesFilterDao;
    } else {
      synchronized(this) {
        if(_archivesFilterDao == null) {
          _archivesFilterDao = new ArchivesFilterDao_Impl(this);
        }
        return _archivesFilterDao;
      }
    }
  }

  @Override
  public SearchDao searchDao() {
    // Same double-checked lazy creation as filterDao, locking on the same database object.
    if (_searchDao != null) {
      return _searchDao;
    } else {
      synchronized(this) {
        if(_searchDao == null) {
          _searchDao = new SearchDao_Impl(this);
        }
        return _searchDao;
      }
    }
  }
}
