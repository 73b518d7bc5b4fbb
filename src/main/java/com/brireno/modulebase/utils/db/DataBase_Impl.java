package com.brireno.modulebase.utils.db;

import androidx.room.i_2;
import androidx.room.l_2;
import androidx.room.n;
import androidx.room.v.g_2;

import com.brireno.modulebase.utils.db.dao.ArchivesFilterDao;
import com.brireno.modulebase.utils.db.dao.ArchivesFilterDao_Impl;
import com.brireno.modulebase.utils.db.dao.SearchDao;
import com.brireno.modulebase.utils.db.dao.SearchDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DataBase_Impl extends DataBase {
  // volatile is needed for the double-checked locking in filterDao and searchDao, so that no
  // thread sees a partly built DAO.
  private volatile ArchivesFilterDao _archivesFilterDao;

  private volatile SearchDao _searchDao;

  @Override
  protected b.n.a.c_2 createOpenHelper(androidx.room.c_2 configuration) {
    final n _openCallback = new n(configuration, new n.a(1) {
      @Override
      public void createAllTables(b.n.a.b_2 _db) {
        // These CREATE statements must match the column sets checked in onValidateSchema exactly,
        // or validation fails on open. SearchData's id autoincrements, while ArchivesFilterData's
        // id must be supplied by the caller.
        _db.t("CREATE TABLE IF NOT EXISTS `SearchData` (`text` TEXT NOT NULL, `flag` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.t("CREATE TABLE IF NOT EXISTS `ArchivesFilterData` (`typeName` TEXT NOT NULL, `typeCode` TEXT NOT NULL, `name` TEXT NOT NULL, `number` TEXT NOT NULL, `startTime` TEXT NOT NULL, `endTime` TEXT NOT NULL, `carrierName` TEXT NOT NULL, `carrierCode` TEXT NOT NULL, `time` TEXT NOT NULL, `id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.t("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The string stored here is the same as the first string passed after the callback. If the
        // schema changes, both must change together.
        _db.t("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c3ed233708e2541dac3f859cae4b2009')");
      }

      @Override
      public void dropAllTables(b.n.a.b_2 _db) {
        // Only these two tables are dropped, and the registered callbacks run afterwards.
        _db.t("DROP TABLE IF EXISTS `SearchData`");
        _db.t("DROP TABLE IF EXISTS `ArchivesFilterData`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((l_2.b_2) mCallbacks.get(_i)).b(_db);
          }
        }
      }

      @Override
      protected void onCreate(b.n.a.b_2 _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((l_2.b_2) mCallbacks.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void onOpen(b.n.a.b_2 _db) {
        // mDatabase is set before the invalidation tracker and the callbacks run, so both see the
        // opened database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((l_2.b_2) mCallbacks.get(_i)).c(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(b.n.a.b_2 _db) {
        androidx.room.v.c_2.a(_db);
      }

      @Override
      protected n.b_2 onValidateSchema(b.n.a.b_2 _db) {
        // Expected SearchData columns, mirroring the CREATE statement. A mismatch returns false
        // with both the expected and found descriptions.
        final HashMap<String, g_2.a> _columnsSearchData = new HashMap<String, g_2.a>(3);
        _columnsSearchData.put("text", new g_2.a("text", "TEXT", true, 0, null, 1));
        _columnsSearchData.put("flag", new g_2.a("flag", "TEXT", true, 0, null, 1));
        _columnsSearchData.put("id", new g_2.a("id", "INTEGER", true, 1, null, 1));
        final HashSet<g_2.b_2> _foreignKeysSearchData = new HashSet<g_2.b_2>(0);
        final HashSet<g_2.d_2> _indicesSearchData = new HashSet<g_2.d_2>(0);
        final g_2 _infoSearchData = new g_2("SearchData", _columnsSearchData, _foreignKeysSearchData, _indicesSearchData);
        // Reads the actual structure of the table from the open database.
        final g_2 _existingSearchData = g_2.a(_db, "SearchData");
        if (!_infoSearchData.equals(_existingSearchData)) {
          return new n.b_2(false, "SearchData(com.brireno.modulebase.utils.db.data.SearchData).\n"
                  + " Expected:\n" + _infoSearchData + "\n"
                  + " Found:\n" + _existingSearchData);
        }
        // Checks stop at the first table that differs, so SearchData is reported before
        // ArchivesFilterData.
        final HashMap<String, g_2.a> _columnsArchivesFilterData = new HashMap<String, g_2.a>(10);
        _columnsArchivesFilterData.put("typeName", new g_2.a("typeName", "TEXT", true, 0, null, 1));
        _columnsArchivesFilterData.put("typeCode", new g_2.a("typeCode", "TEXT", true, 0, null, 1));
        _columnsArchivesFilterData.put("name", new g_2.a("name", "TEXT", true, 0, null, 1));
        _columnsArchivesFilterData.put("number", new g_2.a("number", "TEXT", true, 0, null, 1));
        _columnsArchivesFilterData.put("startTime", new g_2.a("startTime", "TEXT", true, 0, null, 1));
        _columnsArchivesFilterData.put("endTime", new g_2.a("endTime", "TEXT", true, 0, null, 1));
        _columnsArchivesFilterData.put("carrierName", new g_2.a("carrierName", "TEXT", true, 0, null, 1));
        _columnsArchivesFilterData.put("carrierCode", new g_2.a("carrierCode", "TEXT", true, 0, null, 1));
        _columnsArchivesFilterData.put("time", new g_2.a("time", "TEXT", true, 0, null, 1));
        _columnsArchivesFilterData.put("id", new g_2.a("id", "INTEGER", true, 1, null, 1));
        final HashSet<g_2.b_2> _foreignKeysArchivesFilterData = new HashSet<g_2.b_2>(0);
        final HashSet<g_2.d_2> _indicesArchivesFilterData = new HashSet<g_2.d_2>(0);
        final g_2 _infoArchivesFilterData = new g_2("ArchivesFilterData", _columnsArchivesFilterData, _foreignKeysArchivesFilterData, _indicesArchivesFilterData);
        final g_2 _existingArchivesFilterData = g_2.a(_db, "ArchivesFilterData");
        if (!_infoArchivesFilterData.equals(_existingArchivesFilterData)) {
          return new n.b_2(false, "ArchivesFilterData(com.brireno.modulebase.utils.db.data.ArchivesFilterData).\n"
                  + " Expected:\n" + _infoArchivesFilterData + "\n"
                  + " Found:\n" + _existingArchivesFilterData);
        }
        return new n.b_2(true, null);
      }

      @Override
      public void onPostMigrate(b.n.a.b_2 _db) {
      }
    }, "c3ed233708e2541dac3f859cae4b2009", "58644e74eec058803de5af264ef8fdcc");
    final b.n.a.c_2.b_2.a _builder = b.n.a.c_2.b_2.a(configuration.b);
    _builder.c(configuration.c);
    _builder.b(_openCallback);
    return configuration.a.a(_builder.a());
  }

  @Override
  protected i_2 createInvalidationTracker() {
    // There are no shadow tables or views, so the tracker watches just the two table names.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new i_2(this, _shadowTablesMap, _viewTables, "SearchData","ArchivesFilterData");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final b.n.a.b_2 _db = super.getOpenHelper().J();
    try {
      // Both deletes share one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.t("DELETE FROM `SearchData`");
      _db.t("DELETE FROM `ArchivesFilterData`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM come after endTransaction because SQLite rejects VACUUM inside
      // an open transaction.
      _db.M("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.e0()) {
        _db.t("VACUUM");
      }
    }
  }

  @Override
  public ArchivesFilterDao filterDao() {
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
