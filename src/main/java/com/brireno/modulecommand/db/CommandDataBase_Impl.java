/*
 * Database class for the command module that hands out one lazily built HotDataDao and defines
 * four tables: ProjectData, hot_data, HomeHotData and HomeHotData2. Its open helper creates the
 * tables and records an identity value in room_master_table. It drops them on a destructive
 * migration and, when a schema check is needed, compares each table's actual shape with the
 * expected columns. clearAllTables, the invalidation tracker, createAllTables, dropAllTables and
 * onValidateSchema each list the same four table names, so adding or removing a table means
 * updating every one of them.
 */
package com.brireno.modulecommand.db;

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

public final class CommandDataBase_Impl extends CommandDataBase {
  /**
   * Volatile so a DAO written inside the lock is fully visible to threads that read it on the
   * unlocked fast path.
   */
  private volatile HotDataDao commandDao;

  @Override
  public HotDataDao getHotDataDao() {
    // Double-checked locking: the common case returns without locking once the DAO exists.
    if (commandDao != null) {
      return commandDao;
    } else {
      synchronized(this) {
        // Checked again under the lock because two threads can both see null above; only the first
        // one in creates the instance, and the second returns it.
        if(commandDao == null) {
          commandDao = new HomeHotDataDaoImpl(this);
        }
        return commandDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // Fails fast on the main thread, since the deletes, checkpoint and VACUUM below do blocking
    // disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes run in one transaction, so either every table is emptied or, if a
      // statement throws, none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ProjectData`");
      _db.execSQL("DELETE FROM `hot_data`");
      _db.execSQL("DELETE FROM `HomeHotData`");
      _db.execSQL("DELETE FROM `HomeHotData2`");
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction even when a DELETE throws; without a prior setTransactionSuccessful
      // the deletes are rolled back.
      super.endTransaction();
      // Reclaim the freed space once no transaction is open
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it is skipped when a caller's outer
      // transaction is still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because no table here has a shadow table and there are no views; the
    // tracker then watches exactly the four named tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ProjectData","hot_data","HomeHotData","HomeHotData2");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The argument to the delegate is the schema version; raising it on a schema change makes the
    // helper run migrations, or a destructive rebuild, for databases at an older version.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each table shares the same tail: orgId, userId and resourceCode as NOT NULL text plus an
        // autoincrementing keyId primary key, so inserts with keyId 0 or null get a fresh id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ProjectData` (`title` TEXT NOT NULL, `users` TEXT, `data` TEXT, `series` TEXT, `other` TEXT, `groups` TEXT, `updateDate` TEXT, `indexId` TEXT, `orgId` TEXT NOT NULL, `userId` TEXT NOT NULL, `resourceCode` TEXT NOT NULL, `keyId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `hot_data` (`unit` TEXT, `title` TEXT, `subTitle` TEXT NOT NULL, `execTime` TEXT, `columns` TEXT, `rows` TEXT, `orgId` TEXT NOT NULL, `userId` TEXT NOT NULL, `resourceCode` TEXT NOT NULL, `keyId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `HomeHotData` (`cySignSum` REAL, `cyPlanRate` REAL, `cmSignSum` REAL, `cdNewSubscribeSum` REAL, `adHaveSubNotSignSum` REAL, `qyhCyRetMoneySum` REAL, `qyhCyRetMoneyRate` REAL, `qyhCmRetMoneySum` REAL, `orgId` TEXT NOT NULL, `userId` TEXT NOT NULL, `resourceCode` TEXT NOT NULL, `keyId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // Unlike HomeHotData, every REAL column here is NOT NULL, and the expected columns in
        // onValidateSchema mark them notNull accordingly.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `HomeHotData2` (`hcyPlanRate` REAL NOT NULL, `qyhCySignsum` REAL NOT NULL, `qyhCmSignsum` REAL NOT NULL, `qyhCdSignsum` REAL NOT NULL, `adHavesubNotsignSum` REAL NOT NULL, `cdNewSubscribeSum` REAL NOT NULL, `cySignsum` REAL NOT NULL, `qcyPlanRate` REAL NOT NULL, `qyhCyRetmoneyrate` REAL NOT NULL, `qyhCyRetmoneysum` REAL NOT NULL, `qyhCmRetmoneysum` REAL NOT NULL, `qyhCdRetmoneysum` REAL NOT NULL, `yszkSum` REAL NOT NULL, `yyszkSum` REAL NOT NULL, `myszkSum` REAL NOT NULL, `ysqkSum` REAL NOT NULL, `xysqkSum` REAL NOT NULL, `dysqkSum` REAL NOT NULL, `orgId` TEXT NOT NULL, `userId` TEXT NOT NULL, `resourceCode` TEXT NOT NULL, `keyId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // A fixed id with INSERT OR REPLACE keeps a single row, so recreating tables overwrites
        // the stored identity instead of adding a second row; on open it is compared with the
        // first identity argument passed to the helper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c569d269300f2e49f6c4406d5beb83a1')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `ProjectData`");
        _db.execSQL("DROP TABLE IF EXISTS `hot_data`");
        _db.execSQL("DROP TABLE IF EXISTS `HomeHotData`");
        _db.execSQL("DROP TABLE IF EXISTS `HomeHotData2`");
        // Registered callbacks are told about the destructive migration only after all four tables
        // are gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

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
        // The database reference and invalidation tracker are set up before user callbacks run, so
        // a callback's own queries and observers already see a ready database.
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
        // Sync triggers are removed before migration steps run so they cannot fire against tables
        // the migration is altering.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape of ProjectData. The fourth Column argument is the primary-key position,
        // so 1 marks keyId as the only key column and 0 marks the rest.
        final HashMap<String, TableInfo.Column> _columnsProjectData = new HashMap<String, TableInfo.Column>(12);
        _columnsProjectData.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsProjectData.put("users", new TableInfo.Column("users", "TEXT", false, 0, null, 1));
        _columnsProjectData.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, 1));
        _columnsProjectData.put("series", new TableInfo.Column("series", "TEXT", false, 0, null, 1));
        _columnsProjectData.put("other", new TableInfo.Column("other", "TEXT", false, 0, null, 1));
        _columnsProjectData.put("groups", new TableInfo.Column("groups", "TEXT", false, 0, null, 1));
        _columnsProjectData.put("updateDate", new TableInfo.Column("updateDate", "TEXT", false, 0, null, 1));
        _columnsProjectData.put("indexId", new TableInfo.Column("indexId", "TEXT", false, 0, null, 1));
        _columnsProjectData.put("orgId", new TableInfo.Column("orgId", "TEXT", true, 0, null, 1));
        _columnsProjectData.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, 1));
        _columnsProjectData.put("resourceCode", new TableInfo.Column("resourceCode", "TEXT", true, 0, null, 1));
        _columnsProjectData.put("keyId", new TableInfo.Column("keyId", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProjectData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProjectData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProjectData = new TableInfo("ProjectData", _columnsProjectData, _foreignKeysProjectData, _indicesProjectData);
        // Reads the real column, foreign key and index info from SQLite; equals compares names,
        // types, nullability and key positions, so a change in any one of these is a mismatch.
        final TableInfo _existingProjectData = TableInfo.read(_db, "ProjectData");
        // The first mismatching table returns an invalid result carrying both descriptions, the
        // open is aborted with that message, and later tables are not checked.
        if (!_infoProjectData.equals(_existingProjectData)) {
          return new RoomOpenHelper.ValidationResult(false, "ProjectData(com.brireno.modulecommand.net.data.ProjectData).\n"
                  + " Expected:\n" + _infoProjectData + "\n"
                  + " Found:\n" + _existingProjectData);
        }
        final HashMap<String, TableInfo.Column> _columnsHotData = new HashMap<String, TableInfo.Column>(10);
        _columnsHotData.put("unit", new TableInfo.Column("unit", "TEXT", false, 0, null, 1));
        _columnsHotData.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        // subTitle is the only NOT NULL text column in hot_data apart from the shared orgId,
        // userId and resourceCode.
        _columnsHotData.put("subTitle", new TableInfo.Column("subTitle", "TEXT", true, 0, null, 1));
        _columnsHotData.put("execTime", new TableInfo.Column("execTime", "TEXT", false, 0, null, 1));
        _columnsHotData.put("columns", new TableInfo.Column("columns", "TEXT", false, 0, null, 1));
        _columnsHotData.put("rows", new TableInfo.Column("rows", "TEXT", false, 0, null, 1));
        _columnsHotData.put("orgId", new TableInfo.Column("orgId", "TEXT", true, 0, null, 1));
        _columnsHotData.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, 1));
        _columnsHotData.put("resourceCode", new TableInfo.Column("resourceCode", "TEXT", true, 0, null, 1));
        _columnsHotData.put("keyId", new TableInfo.Column("keyId", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHotData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHotData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHotData = new TableInfo("hot_data", _columnsHotData, _foreignKeysHotData, _indicesHotData);
        final TableInfo _existingHotData = TableInfo.read(_db, "hot_data");
        if (!_infoHotData.equals(_existingHotData)) {
          return new RoomOpenHelper.ValidationResult(false, "hot_data(com.brireno.modulecommand.net.data.NewHomeHotData).\n"
                  + " Expected:\n" + _infoHotData + "\n"
                  + " Found:\n" + _existingHotData);
        }
        final HashMap<String, TableInfo.Column> _columnsHomeHotData = new HashMap<String, TableInfo.Column>(12);
        // The REAL columns here are nullable, matching the plain REAL declarations in
        // createAllTables.
        _columnsHomeHotData.put("cySignSum", new TableInfo.Column("cySignSum", "REAL", false, 0, null, 1));
        _columnsHomeHotData.put("cyPlanRate", new TableInfo.Column("cyPlanRate", "REAL", false, 0, null, 1));
        _columnsHomeHotData.put("cmSignSum", new TableInfo.Column("cmSignSum", "REAL", false, 0, null, 1));
        _columnsHomeHotData.put("cdNewSubscribeSum", new TableInfo.Column("cdNewSubscribeSum", "REAL", false, 0, null, 1));
        _columnsHomeHotData.put("adHaveSubNotSignSum", new TableInfo.Column("adHaveSubNotSignSum", "REAL", false, 0, null, 1));
        _columnsHomeHotData.put("qyhCyRetMoneySum", new TableInfo.Column("qyhCyRetMoneySum", "REAL", false, 0, null, 1));
        _columnsHomeHotData.put("qyhCyRetMoneyRate", new TableInfo.Column("qyhCyRetMoneyRate", "REAL", false, 0, null, 1));
        _columnsHomeHotData.put("qyhCmRetMoneySum", new TableInfo.Column("qyhCmRetMoneySum", "REAL", false, 0, null, 1));
        _columnsHomeHotData.put("orgId", new TableInfo.Column("orgId", "TEXT", true, 0, null, 1));
        _columnsHomeHotData.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, 1));
        _columnsHomeHotData.put("resourceCode", new TableInfo.Column("resourceCode", "TEXT", true, 0, null, 1));
        _columnsHomeHotData.put("keyId", new TableInfo.Column("keyId", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHomeHotData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHomeHotData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHomeHotData = new TableInfo("HomeHotData", _columnsHomeHotData, _foreignKeysHomeHotData, _indicesHomeHotData);
        final TableInfo _existingHomeHotData = TableInfo.read(_db, "HomeHotData");
        if (!_infoHomeHotData.equals(_existingHomeHotData)) {
          return new RoomOpenHelper.ValidationResult(false, "HomeHotData(com.brireno.modulecommand.net.data.HomeHotData).\n"
                  + " Expected:\n" + _infoHomeHotData + "\n"
                  + " Found:\n" + _existingHomeHotData);
        }
        // Sized for 22 columns: 18 REAL values, the three shared text columns and keyId.
        final HashMap<String, TableInfo.Column> _columnsHomeHotData2 = new HashMap<String, TableInfo.Column>(22);
        _columnsHomeHotData2.put("hcyPlanRate", new TableInfo.Column("hcyPlanRate", "REAL", true, 0, null, 1));
        _columnsHomeHotData2.put("qyhCySignsum", new TableInfo.Column("qyhCySignsum", "REAL", true, 0, null, 1));
        _columnsHomeHotData2.put("qyhCmSignsum", new TableInfo.Column("qyhCmSignsum", "REAL", true, 0, null, 1));
        _columnsHomeHotData2.put("qyhCdSignsum", new TableInfo.Column("qyhCdSignsum", "REAL", true, 0, null, 1));
        _columnsHomeHotData2.put("adHavesubNotsignSum", new TableInfo.Column("adHavesubNotsignSum", "REAL", true, 0, null, 1));
        _columnsHomeHotData2.put("cdNewSubscribeSum", new TableInfo.Column("cdNewSubscribeSum", "REAL", true, 0, null, 1));
        _columnsHomeHotData2.put("cySignsum", new TableInfo.Column("cySignsum", "REAL", true, 0, null, 1));
        _columnsHomeHotData2.put("qcyPlanRate", new TableInfo.Column("qcyPlanRate", "REAL", true, 0, null, 1));
        _columnsHomeHotData2.put("qyhCyRetmoneyrate", new TableInfo.Column("qyhCyRetmoneyrate", "REAL", true, 0, null, 1));
        _columnsHomeHotData2.put("qyhCyRetmoneysum", new TableInfo.Column("qyhCyRetmoneysum", "REAL", true, 0, null, 1));
        _columnsHomeHotData2.put("qyhCmRetmoneysum", new TableInfo.Column("qyhCmRetmoneysum", "REAL", true, 0, null, 1));
        _columnsHomeHotData2.put("qyhCdRetmoneysum", new TableInfo.Column("qyhCdRetmoneysum", "REAL", true, 0, null, 1));
        _columnsHomeHotData2.put("yszkSum", new TableInfo.Column("yszkSum", "REAL", true, 0, null, 1));
        _columnsHomeHotData2.put("yyszkSum", new TableInfo.Column("yyszkSum", "REAL", true, 0, null, 1));
        _columnsHomeHotData2.put("myszkSum", new TableInfo.Column("myszkSum", "REAL", true, 0, null, 1));
        _columnsHomeHotData2.put("ysqkSum", new TableInfo.Column("ysqkSum", "REAL", true, 0, null, 1));
        _columnsHomeHotData2.put("xysqkSum", new TableInfo.Column("xysqkSum", "REAL", true, 0, null, 1));
        _columnsHomeHotData2.put("dysqkSum", new TableInfo.Column("dysqkSum", "REAL", true, 0, null, 1));
        _columnsHomeHotData2.put("orgId", new TableInfo.Column("orgId", "TEXT", true, 0, null, 1));
        _columnsHomeHotData2.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, 1));
        _columnsHomeHotData2.put("resourceCode", new TableInfo.Column("resourceCode", "TEXT", true, 0, null, 1));
        _columnsHomeHotData2.put("keyId", new TableInfo.Column("keyId", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHomeHotData2 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHomeHotData2 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHomeHotData2 = new TableInfo("HomeHotData2", _columnsHomeHotData2, _foreignKeysHomeHotData2, _indicesHomeHotData2);
        final TableInfo _existingHomeHotData2 = TableInfo.read(_db, "HomeHotData2");
        if (!_infoHomeHotData2.equals(_existingHomeHotData2)) {
          return new RoomOpenHelper.ValidationResult(false, "HomeHotData2(com.brireno.modulecommand.net.data.HomeHotData2).\n"
                  + " Expected:\n" + _infoHomeHotData2 + "\n"
                  + " Found:\n" + _existingHomeHotData2);
        }
        // Reached only when all four tables match exactly.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c569d269300f2e49f6c4406d5beb83a1", "a878634e693340917df7693e082cebf8");
    // The database file name comes from the configuration; a null name gives an in-memory database
    // that disappears when closed.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The factory in the configuration picks the SQLite implementation; the open callback built
    // above drives creation, migration, validation and open.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }
}
