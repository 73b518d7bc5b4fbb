/*
 * Room data access for the AppInfo table, whose rows hold two text columns, own and all, produced
 * by their converters' toJson, plus an integer keyId. insert converts both objects and writes a
 * new row; getAll reads back at most one row through the matching fromJson calls; deleteAll
 * empties the table through one reusable shared statement. Every write runs in a transaction that
 * commits only if its statement completes.
 */
package com.brireno.oneapp.db;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brireno.oneapp.net.data.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class AppInfoDaoImpl implements AppDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<AppInfo> insertAdapter;
    private final SharedSQLiteStatement deleteAllStatement;
    /**
     * Maps the own value to and from text; insert uses toJson and getAll uses fromJson, so the two
     * must agree on format.
     */
    private final AppItemConverter ownConverter = new AppItemConverter();
    /**
     * Same role as ownConverter, for the all column.
     */
    private final AppGroupConverter allConverter = new AppGroupConverter();

    /**
     * Each adapter and shared statement is built once here and reused by the methods below.
     */
    public AppInfoDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<AppInfo>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, AppInfo appInfo) {
                // A converter that returns null stores SQL NULL. On read, fromJson is given that
                // null back.
                String own = AppInfoDaoImpl.this.ownConverter.toJson(appInfo.getOwn());
                if (own == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, own);
                }
                String all = AppInfoDaoImpl.this.allConverter.toJson(appInfo.getAll());
                if (all == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, all);
                }
                // keyId fills the third slot, which the SQL wraps in nullif.
                statement.bindLong(3, appInfo.getKeyId());
            }

            @Override
            public String createQuery() {
                // nullif(?, 0) stores NULL when keyId is 0 and the value itself otherwise: keyId 7
                // is written as 7, keyId 0 as NULL. OR ABORT makes any constraint clash throw.
                return "INSERT OR ABORT INTO `AppInfo` (`own`,`all`,`keyId`) VALUES (?,?,nullif(?, 0))";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM AppInfo";
            }
        };
    }

    @Override
    public Object getAll(Continuation<? super List<AppInfo>> continuation) {
        // LIMIT 1 means the list holds at most one AppInfo even when several rows exist; with no
        // ORDER BY, which row comes back is left to SQLite.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM AppInfo LIMIT 1", 0);
        return CoroutinesRoom.execute(this.database, false, new Callable<List<AppInfo>>() {
            @Override
            public List<AppInfo> call() throws Exception {
                Cursor cursor = DBUtil.query(AppInfoDaoImpl.this.database, query, false, null);
                try {
                    int ownIndex = CursorUtil.getColumnIndexOrThrow(cursor, "own");
                    int allIndex = CursorUtil.getColumnIndexOrThrow(cursor, "all");
                    int keyIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "keyId");
                    List<AppInfo> list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        list.add(new AppInfo(AppInfoDaoImpl.this.ownConverter.fromJson(cursor.getString(ownIndex)), AppInfoDaoImpl.this.allConverter.fromJson(cursor.getString(allIndex)), cursor.getInt(keyIdIndex)));
                    }
                    return list;
                } finally {
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object insert(final AppInfo appInfo, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                AppInfoDaoImpl.this.database.beginTransaction();
                try {
                    // A clash with an existing row makes insert throw before
                    // setTransactionSuccessful, so endTransaction rolls back and the exception
                    // reaches the caller.
                    AppInfoDaoImpl.this.insertAdapter.insert(appInfo);
                    AppInfoDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    AppInfoDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteAll(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The shared statement is acquired before the transaction and released in finally
                // after endTransaction, so it is handed back even when the delete throws.
                SupportSQLiteStatement statement = AppInfoDaoImpl.this.deleteAllStatement.acquire();
                AppInfoDaoImpl.this.database.beginTransaction();
                try {
                    // Deletes every row; on an empty table it changes nothing and still commits.
                    statement.executeUpdateDelete();
                    AppInfoDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    AppInfoDaoImpl.this.database.endTransaction();
                    AppInfoDaoImpl.this.deleteAllStatement.release(statement);
                }
            }
        }, continuation);
    }
}
