/*
 * Implements NetDatabase on Room's runtime. It lazily hands out one NetDataDaoImpl, wipes the
 * NetData table on request, registers NetData with the invalidation tracker, and supplies the
 * open-helper callbacks that create, drop, migrate and validate the schema. Room calls
 * createOpenHelper and createInvalidationTracker while it initialises the database, and onOpen
 * then records the connection and starts change tracking. createAllTables and onValidateSchema
 * must describe exactly the same table, or every open fails validation.
 */
package com.albenex.netc.room;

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

public final class NetDatabase_Impl extends NetDatabase {
  /**
   * The field is volatile so that a DAO built under the lock is seen fully constructed by threads
   * that read it without locking.
   */
  private volatile NetDataDao _netDataDao;

  @Override
  public NetDataDao netDataDao() {
    // This is double-checked locking: the fast path skips the monitor once the DAO exists, and the
    // second check under the lock stops two racing callers from building two instances.
    if (_netDataDao != null) {
      return _netDataDao;
    } else {
      synchronized(this) {
        if(_netDataDao == null) {
          _netDataDao = new NetDataDaoImpl(this);
        }
        return _netDataDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // This throws on the main thread unless main-thread queries were allowed when the database was
    // built.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `NetData`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint moves the log into the main file so that
      // VACUUM can reclaim the freed pages. The cursor is closed at once because only its side
      // effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller holds an outer one, the rows are
      // still deleted but the file is not shrunk.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps are empty and NetData is the only
    // table observers can watch.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "NetData");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Columns as NetDataDaoImpl binds and reads them: description holds the name, inserTime the
    // timestamp and isCheck the enabled flag.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Of all the columns, only description is nullable. A fresh install gets httpType without
        // the default that the version 1 to 2 migration adds.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `NetData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT NOT NULL, `description` TEXT, `inserTime` INTEGER NOT NULL, `isCheck` INTEGER NOT NULL, `type` TEXT NOT NULL, `httpType` TEXT NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_NetData_url` ON `NetData` (`url`)");
        // room_master_table stores the identity hash that RoomOpenHelper compares on every open. A
        // file built from a different schema at the same version is therefore rejected instead of
        // read.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '671fbdd6ba91efe539c434f9236484b8')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `NetData`");
        // mCallbacks is null when the builder registered no callbacks, which is why each loop is
        // guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // This runs only when the file is first created, after createAllTables, so callbacks
        // already see the empty NetData table.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is recorded first, so that the tracker setup and the callbacks below run
        // against an open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsNetData = new HashMap<String, TableInfo.Column>(7);
        _columnsNetData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsNetData.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, 1));
        _columnsNetData.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsNetData.put("inserTime", new TableInfo.Column("inserTime", "INTEGER", true, 0, null, 1));
        _columnsNetData.put("isCheck", new TableInfo.Column("isCheck", "INTEGER", true, 0, null, 1));
        _columnsNetData.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsNetData.put("httpType", new TableInfo.Column("httpType", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNetData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNetData = new HashSet<TableInfo.Index>(1);
        _indicesNetData.add(new TableInfo.Index("index_NetData_url", true, java.util.Arrays.asList("url")));
        final TableInfo _infoNetData = new TableInfo("NetData", _columnsNetData, _foreignKeysNetData, _indicesNetData);
        final TableInfo _existingNetData = TableInfo.read(_db, "NetData");
        // Any difference in columns, types, nullability, key, foreign keys or indices fails
        // validation, and RoomOpenHelper then throws with this message showing both shapes.
        if (! _infoNetData.equals(_existingNetData)) {
          return new RoomOpenHelper.ValidationResult(false, "NetData(com.albenex.netc.room.NetData).\n"
                  + " Expected:\n" + _infoNetData + "\n"
                  + " Found:\n" + _existingNetData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "671fbdd6ba91efe539c434f9236484b8", "952e596eb93c360648035fb28a88b365");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }
}
