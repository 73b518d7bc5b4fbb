/*
 * The Room database holding five tables: user, org, OaData, LocationsData and setting.
 * createOpenHelper passes a delegate to RoomOpenHelper that creates, drops and validates those
 * tables, and it forwards each lifecycle event to the callbacks registered on the database. onOpen
 * records the opened database and starts invalidation tracking, so observers hear about writes to
 * any of the five tables. Each of the four DAO getters builds its implementation once, on first
 * use, and caches it in a volatile field. clearAllTables empties every table in one transaction
 * and then compacts the file.
 */
package com.brireno.moduleuser.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.brireno.moduleuser.database.dao.BookSettingDao;
import com.brireno.moduleuser.database.dao.BookSettingDaoImpl;
import com.brireno.moduleuser.database.dao.OrgDaoImpl;
import com.brireno.moduleuser.database.dao.OrgInfoDao;
import com.brireno.moduleuser.database.dao.UserDao;
import com.brireno.moduleuser.database.dao.UserDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class UserDatabase_Impl extends UserDatabase {
    /**
     * The fields are volatile so that the fast, unlocked read in each getter sees a fully built
     * DAO once another thread has published it.
     */
    private volatile BookSettingDao _bookSettingDao;
    private volatile LocationDao _locationDao;
    private volatile OrgInfoDao _orgInfoDao;
    private volatile UserDao _userDao;

    @Override
    public void clearAllTables() {
        // Room rejects this call on the main thread unless the database was built to allow
        // main-thread queries.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All five deletes share one transaction, so either every table is emptied or none is.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `user`");
            _db.execSQL("DELETE FROM `org`");
            _db.execSQL("DELETE FROM `OaData`");
            _db.execSQL("DELETE FROM `LocationsData`");
            _db.execSQL("DELETE FROM `setting`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // checkpoint the WAL, then reclaim space when no transaction is open
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction. So when clearAllTables runs within an
            // outer transaction that is still open, the compaction is skipped and only the deletes
            // apply.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        // Every table must be listed here, or writes to an omitted table would not notify its
        // observers. No shadow tables or views are involved, so both maps are empty.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "user", "org", "OaData", "LocationsData", "setting");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The schema version is 2. RoomOpenHelper compares it with the version stored in the file
        // to decide between creating tables, migrating and opening as is.
        RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // These definitions must match the TableInfo objects built in onValidateSchema
                // exactly, including NOT NULL and primary keys, or validation fails on open.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`id` TEXT NOT NULL, `name` TEXT, `username` TEXT, `pinyin` TEXT, `avatar` TEXT, `email` TEXT, `phone` TEXT, `rank` TEXT, `nation` TEXT NOT NULL, `sex` TEXT NOT NULL, `sourceCode` TEXT NOT NULL, `orgId` TEXT NOT NULL, `positions` TEXT, `position` TEXT, `pathName` TEXT, `firstPy` TEXT, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `org` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `parentId` TEXT NOT NULL, `sort` INTEGER NOT NULL, `pathId` TEXT, `pathName` TEXT, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `OaData` (`creator` TEXT, `appname` TEXT NOT NULL, `isStar` TEXT, `subject` TEXT NOT NULL, `fdId` TEXT NOT NULL, `fType4View` TEXT, `link` TEXT NOT NULL, `fdLevel` TEXT, `fdCreateTime4View` TEXT, `handlerids` TEXT, `handlernames` TEXT, `status` TEXT, `createtime` TEXT, `categoryType` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `LocationsData` (`id` TEXT NOT NULL, `bu` TEXT, `title` TEXT, `address` TEXT, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `offset` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `setting` (`version` TEXT, `url` TEXT, `isFinish` INTEGER NOT NULL, `downTime` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                // Row 42 of room_master_table stores the schema identity hash. RoomOpenHelper
                // checks it against the expected hash passed to its constructor on later opens.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4391775e6e2c84d458abc4d543e34e7c')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Runs for destructive migration. Tables are dropped before callbacks receive
                // onDestructiveMigration, so callbacks see an empty schema.
                _db.execSQL("DROP TABLE IF EXISTS `user`");
                _db.execSQL("DROP TABLE IF EXISTS `org`");
                _db.execSQL("DROP TABLE IF EXISTS `OaData`");
                _db.execSQL("DROP TABLE IF EXISTS `LocationsData`");
                _db.execSQL("DROP TABLE IF EXISTS `setting`");
                // mCallbacks is null when no callbacks were registered on the builder, so each
                // loop is guarded.
                if (UserDatabase_Impl.this.mCallbacks != null) {
                    int _size = UserDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) UserDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (UserDatabase_Impl.this.mCallbacks != null) {
                    int _size = UserDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) UserDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set before the invalidation tracker and callbacks run, so they work
                // on this opened connection.
                UserDatabase_Impl.this.mDatabase = _db;
                UserDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (UserDatabase_Impl.this.mCallbacks != null) {
                    int _size = UserDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) UserDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes Room's FTS sync triggers before migrations run. onPostMigrate is empty
                // because this schema declares no FTS tables whose triggers would need recreating.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                HashMap<String, TableInfo.Column> _columnsUser = new HashMap<>(16);
                // id is NOT NULL and is the first, and only, primary-key column, matching PRIMARY
                // KEY(`id`) in createAllTables.
                _columnsUser.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                _columnsUser.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                _columnsUser.put("username", new TableInfo.Column("username", "TEXT", false, 0, null, 1));
                _columnsUser.put("pinyin", new TableInfo.Column("pinyin", "TEXT", false, 0, null, 1));
                _columnsUser.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0, null, 1));
                _columnsUser.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, 1));
                _columnsUser.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, 1));
                _columnsUser.put("rank", new TableInfo.Column("rank", "TEXT", false, 0, null, 1));
                _columnsUser.put("nation", new TableInfo.Column("nation", "TEXT", true, 0, null, 1));
                _columnsUser.put("sex", new TableInfo.Column("sex", "TEXT", true, 0, null, 1));
                _columnsUser.put("sourceCode", new TableInfo.Column("sourceCode", "TEXT", true, 0, null, 1));
                _columnsUser.put("orgId", new TableInfo.Column("orgId", "TEXT", true, 0, null, 1));
                _columnsUser.put("positions", new TableInfo.Column("positions", "TEXT", false, 0, null, 1));
                _columnsUser.put("position", new TableInfo.Column("position", "TEXT", false, 0, null, 1));
                _columnsUser.put("pathName", new TableInfo.Column("pathName", "TEXT", false, 0, null, 1));
                _columnsUser.put("firstPy", new TableInfo.Column("firstPy", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesUser = new HashSet<>(0);
                TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
                // Reads the table's real columns, foreign keys and indices from the open file.
                // equals compares them all with the expected info.
                TableInfo _existingUser = TableInfo.read(_db, "user");
                if (_infoUser.equals(_existingUser)) {
                    HashMap<String, TableInfo.Column> _columnsOrg = new HashMap<>(6);
                    _columnsOrg.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                    _columnsOrg.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                    _columnsOrg.put("parentId", new TableInfo.Column("parentId", "TEXT", true, 0, null, 1));
                    _columnsOrg.put("sort", new TableInfo.Column("sort", "INTEGER", true, 0, null, 1));
                    _columnsOrg.put("pathId", new TableInfo.Column("pathId", "TEXT", false, 0, null, 1));
                    _columnsOrg.put("pathName", new TableInfo.Column("pathName", "TEXT", false, 0, null, 1));
                    HashSet<TableInfo.ForeignKey> _foreignKeysOrg = new HashSet<>(0);
                    HashSet<TableInfo.Index> _indicesOrg = new HashSet<>(0);
                    TableInfo _infoOrg = new TableInfo("org", _columnsOrg, _foreignKeysOrg, _indicesOrg);
                    TableInfo _existingOrg = TableInfo.read(_db, "org");
                    if (_infoOrg.equals(_existingOrg)) {
                        HashMap<String, TableInfo.Column> _columnsOaData = new HashMap<>(15);
                        _columnsOaData.put("creator", new TableInfo.Column("creator", "TEXT", false, 0, null, 1));
                        _columnsOaData.put("appname", new TableInfo.Column("appname", "TEXT", true, 0, null, 1));
                        _columnsOaData.put("isStar", new TableInfo.Column("isStar", "TEXT", false, 0, null, 1));
                        _columnsOaData.put("subject", new TableInfo.Column("subject", "TEXT", true, 0, null, 1));
                        _columnsOaData.put("fdId", new TableInfo.Column("fdId", "TEXT", true, 0, null, 1));
                        _columnsOaData.put("fType4View", new TableInfo.Column("fType4View", "TEXT", false, 0, null, 1));
                        _columnsOaData.put("link", new TableInfo.Column("link", "TEXT", true, 0, null, 1));
                        _columnsOaData.put("fdLevel", new TableInfo.Column("fdLevel", "TEXT", false, 0, null, 1));
                        _columnsOaData.put("fdCreateTime4View", new TableInfo.Column("fdCreateTime4View", "TEXT", false, 0, null, 1));
                        _columnsOaData.put("handlerids", new TableInfo.Column("handlerids", "TEXT", false, 0, null, 1));
                        _columnsOaData.put("handlernames", new TableInfo.Column("handlernames", "TEXT", false, 0, null, 1));
                        _columnsOaData.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, 1));
                        _columnsOaData.put("createtime", new TableInfo.Column("createtime", "TEXT", false, 0, null, 1));
                        _columnsOaData.put("categoryType", new TableInfo.Column("categoryType", "TEXT", false, 0, null, 1));
                        // Declared INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL in createAllTables,
                        // which appears here as INTEGER, NOT NULL, at key position 1.
                        _columnsOaData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                        HashSet<TableInfo.ForeignKey> _foreignKeysOaData = new HashSet<>(0);
                        HashSet<TableInfo.Index> _indicesOaData = new HashSet<>(0);
                        TableInfo _infoOaData = new TableInfo("OaData", _columnsOaData, _foreignKeysOaData, _indicesOaData);
                        TableInfo _existingOaData = TableInfo.read(_db, "OaData");
                        if (_infoOaData.equals(_existingOaData)) {
                            HashMap<String, TableInfo.Column> _columnsLocationsData = new HashMap<>(7);
                            _columnsLocationsData.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                            _columnsLocationsData.put("bu", new TableInfo.Column("bu", "TEXT", false, 0, null, 1));
                            _columnsLocationsData.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                            _columnsLocationsData.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, 1));
                            _columnsLocationsData.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, 1));
                            _columnsLocationsData.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, 1));
                            _columnsLocationsData.put("offset", new TableInfo.Column("offset", "INTEGER", true, 0, null, 1));
                            HashSet<TableInfo.ForeignKey> _foreignKeysLocationsData = new HashSet<>(0);
                            HashSet<TableInfo.Index> _indicesLocationsData = new HashSet<>(0);
                            TableInfo _infoLocationsData = new TableInfo("LocationsData", _columnsLocationsData, _foreignKeysLocationsData, _indicesLocationsData);
                            TableInfo _existingLocationsData = TableInfo.read(_db, "LocationsData");
                            if (_infoLocationsData.equals(_existingLocationsData)) {
                                HashMap<String, TableInfo.Column> _columnsSetting = new HashMap<>(5);
                                _columnsSetting.put("version", new TableInfo.Column("version", "TEXT", false, 0, null, 1));
                                _columnsSetting.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
                                _columnsSetting.put("isFinish", new TableInfo.Column("isFinish", "INTEGER", true, 0, null, 1));
                                _columnsSetting.put("downTime", new TableInfo.Column("downTime", "TEXT", false, 0, null, 1));
                                _columnsSetting.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                                HashSet<TableInfo.ForeignKey> _foreignKeysSetting = new HashSet<>(0);
                                HashSet<TableInfo.Index> _indicesSetting = new HashSet<>(0);
                                TableInfo _infoSetting = new TableInfo("setting", _columnsSetting, _foreignKeysSetting, _indicesSetting);
                                TableInfo _existingSetting = TableInfo.read(_db, "setting");
                                if (_infoSetting.equals(_existingSetting)) {
                                    // Reached only when all five tables match.
                                    return new RoomOpenHelper.ValidationResult(true, null);
                                }
                                // On a false result RoomOpenHelper stops the open and reports this
                                // text, which names the table and its entity class.
                                return new RoomOpenHelper.ValidationResult(false, "setting(com.brireno.moduleuser.data.bean.alluser.BookSettingData).\n Expected:\n" + _infoSetting + "\n Found:\n" + _existingSetting);
                            }
                            return new RoomOpenHelper.ValidationResult(false, "LocationsData(com.brireno.moduleuser.data.bean.signin.LocationsData).\n Expected:\n" + _infoLocationsData + "\n Found:\n" + _existingLocationsData);
                        }
                        return new RoomOpenHelper.ValidationResult(false, "OaData(com.brireno.moduleuser.data.bean.OaData).\n Expected:\n" + _infoOaData + "\n Found:\n" + _existingOaData);
                    }
                    return new RoomOpenHelper.ValidationResult(false, "org(com.brireno.moduleuser.data.bean.alluser.OrgInfoDtoData).\n Expected:\n" + _infoOrg + "\n Found:\n" + _existingOrg);
                }
                // Reached when the user table, the first one checked, differs; none of the other
                // tables is examined.
                return new RoomOpenHelper.ValidationResult(false, "user(com.brireno.moduleuser.data.bean.alluser.UserDtoData).\n Expected:\n" + _infoUser + "\n Found:\n" + _existingUser);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }
        }, "4391775e6e2c84d458abc4d543e34e7c", "8e75cc3de6c3091452d5022e65f1a781");
        // Bundles the builder's context, database name and the open callback into the
        // configuration handed to the SQLite helper factory.
        SupportSQLiteOpenHelper.Configuration config = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        // The factory comes from the database builder. The delegate's create, validate and open
        // steps run when that helper opens the database.
        return configuration.sqliteOpenHelperFactory.create(config);
    }

    /**
     * Double-checked lazy creation. The volatile read returns a cached DAO without locking;
     * otherwise the code locks on this, checks again and creates the DAO at most once. When two
     * threads race, the second finds the field set inside the lock and returns the same instance.
     */
    @Override
    public UserDao userDao() {
        UserDao userDao;
        UserDao userDao3 = this._userDao;
        if (userDao3 != null) {
            return userDao3;
        }
        synchronized (this) {
            if (this._userDao == null) {
                this._userDao = new UserDaoImpl(this);
            }
            userDao = this._userDao;
        }
        return userDao;
    }

    /**
     * Same lazy, locked creation as userDao, caching a LocationDaoImpl.
     */
    @Override
    public LocationDao locationDao() {
        LocationDao locationDao;
        LocationDao locationDao3 = this._locationDao;
        if (locationDao3 != null) {
            return locationDao3;
        }
        synchronized (this) {
            if (this._locationDao == null) {
                this._locationDao = new LocationDaoImpl(this);
            }
            locationDao = this._locationDao;
        }
        return locationDao;
    }

    /**
     * Same pattern, caching an OrgDaoImpl as the OrgInfoDao.
     */
    @Override
    public OrgInfoDao orgInfoDao() {
        OrgInfoDao orgInfoDao;
        OrgInfoDao orgInfoDao3 = this._orgInfoDao;
        if (orgInfoDao3 != null) {
            return orgInfoDao3;
        }
        synchronized (this) {
            if (this._orgInfoDao == null) {
                this._orgInfoDao = new OrgDaoImpl(this);
            }
            orgInfoDao = this._orgInfoDao;
        }
        return orgInfoDao;
    }

    /**
     * Same pattern, caching a BookSettingDaoImpl.
     */
    @Override
    public BookSettingDao bookSettingDao() {
        BookSettingDao bookSettingDao;
        BookSettingDao bookSettingDao3 = this._bookSettingDao;
        if (bookSettingDao3 != null) {
            return bookSettingDao3;
        }
        synchronized (this) {
            if (this._bookSettingDao == null) {
                this._bookSettingDao = new BookSettingDaoImpl(this);
            }
            bookSettingDao = this._bookSettingDao;
        }
        return bookSettingDao;
    }
}
