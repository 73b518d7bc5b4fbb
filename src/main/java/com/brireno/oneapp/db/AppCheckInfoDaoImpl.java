/*
 * Room data access for the AppCheckInfo table, whose rows pair an appId with a peopleIds value
 * stored as text. Each public method hands a Callable to CoroutinesRoom.execute and returns that
 * suspend result. The two writes run inside a transaction that commits only when the adapter call
 * returns normally. Writes turn peopleIds into a string through the shared converter before
 * binding, and reads turn the stored string back with revert, so both directions must stay in
 * step.
 */
package com.brireno.oneapp.db;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brireno.oneapp.net.data.AppCheckInfo;
import com.brireno.oneapp.net.data.AppCheckInfoConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class AppCheckInfoDaoImpl implements AppCheckDao {
    /**
     * One converter instance serves both adapters and both read paths.
     */
    private final AppCheckInfoConverter converter = new AppCheckInfoConverter();
    private final RoomDatabase database;
    /**
     * Binds appId at position 1 and the converted peopleIds at position 2, then runs the
     * insert-or-replace statement.
     */
    private final EntityInsertionAdapter<AppCheckInfo> insertAdapter;
    /**
     * Rewrites the row whose appId matches, binding the same appId both as the new value and as
     * the WHERE key.
     */
    private final EntityDeletionOrUpdateAdapter<AppCheckInfo> updateAdapter;

    public AppCheckInfoDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<AppCheckInfo>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, AppCheckInfo appCheckInfo) {
                // A null appId is bound as SQL NULL instead of being passed to bindString.
                if (appCheckInfo.getAppId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, appCheckInfo.getAppId());
                }
                // converter maps the peopleIds object to text; a null result binds SQL NULL at
                // position 2.
                String peopleIds = AppCheckInfoDaoImpl.this.converter.converter(appCheckInfo.getPeopleIds());
                if (peopleIds == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, peopleIds);
                }
            }

            @Override
            public String createQuery() {
                // OR REPLACE removes a row with the same key before inserting, so an existing row
                // is replaced.
                return "INSERT OR REPLACE INTO `AppCheckInfo` (`appId`,`peopleIds`) VALUES (?,?)";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<AppCheckInfo>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, AppCheckInfo appCheckInfo) {
                if (appCheckInfo.getAppId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, appCheckInfo.getAppId());
                }
                String peopleIds = AppCheckInfoDaoImpl.this.converter.converter(appCheckInfo.getPeopleIds());
                if (peopleIds == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, peopleIds);
                }
                // Position 3 fills the WHERE clause, and reusing getAppId sets the key column to
                // the value it already has, so only peopleIds changes. Updating appId "a" rewrites
                // the peopleIds of row "a"; if no row has "a", nothing is written and no row is
                // added.
                if (appCheckInfo.getAppId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, appCheckInfo.getAppId());
                }
            }

            @Override
            public String createQuery() {
                // OR ABORT makes a constraint failure throw, which skips setTransactionSuccessful
                // so endTransaction rolls the update back.
                return "UPDATE OR ABORT `AppCheckInfo` SET `appId` = ?,`peopleIds` = ? WHERE `appId` = ?";
            }
        };
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM AppCheckInfo";
            }
        };
    }

    @Override
    public Object getAll(Continuation<? super List<AppCheckInfo>> continuation) {
        // The second argument is the number of bind slots, 0 here because the query takes no
        // parameters.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM AppCheckInfo", 0);
        // false runs the read without a wrapping transaction; the returned Object is the suspend
        // result, either the finished list or a suspension marker.
        return CoroutinesRoom.execute(this.database, false, new Callable<List<AppCheckInfo>>() {
            @Override
            public List<AppCheckInfo> call() throws Exception {
                Cursor cursor = DBUtil.query(AppCheckInfoDaoImpl.this.database, query, false, null);
                try {
                    // Columns are looked up by name, so a missing column throws here rather than
                    // mapping wrong data.
                    int appIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "appId");
                    int peopleIdsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "peopleIds");
                    // The list is presized to the row count; an empty table yields an empty list,
                    // never null.
                    List<AppCheckInfo> list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // revert rebuilds peopleIds from the stored text and is handed null when
                        // the column is NULL.
                        list.add(new AppCheckInfo(cursor.getString(appIdIndex), AppCheckInfoDaoImpl.this.converter.revert(cursor.getString(peopleIdsIndex))));
                    }
                    return list;
                } finally {
                    // Closing the cursor and releasing the pooled query in finally happens even
                    // when row mapping throws; the query must not be used after release.
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object update(final AppCheckInfo appCheckInfo, Continuation<? super Unit> continuation) {
        // true asks CoroutinesRoom to run this write on its transaction dispatcher.
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // beginTransaction before handle and endTransaction in finally bracket the write;
                // if setTransactionSuccessful is not reached the change is rolled back.
                AppCheckInfoDaoImpl.this.database.beginTransaction();
                try {
                    AppCheckInfoDaoImpl.this.updateAdapter.handle(appCheckInfo);
                    // Reached only if handle did not throw, so only a completed update is
                    // committed.
                    AppCheckInfoDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    AppCheckInfoDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object insert(final AppCheckInfo appCheckInfo, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                AppCheckInfoDaoImpl.this.database.beginTransaction();
                try {
                    // With OR REPLACE, inserting appId "a" twice leaves one row holding the second
                    // peopleIds.
                    AppCheckInfoDaoImpl.this.insertAdapter.insert(appCheckInfo);
                    AppCheckInfoDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    AppCheckInfoDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object findByKey(String appId, Continuation<? super AppCheckInfo> continuation) {
        // The query is acquired and bound on the caller's thread before execution; a null appId
        // binds NULL, which "appId =?" never matches, so the result is null.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from AppCheckInfo where appId =?", 1);
        if (appId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, appId);
        }
        return CoroutinesRoom.execute(this.database, false, new Callable<AppCheckInfo>() {
            @Override
            public AppCheckInfo call() throws Exception {
                AppCheckInfo appCheckInfo;
                Cursor cursor = DBUtil.query(AppCheckInfoDaoImpl.this.database, query, false, null);
                try {
                    int appIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "appId");
                    int peopleIdsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "peopleIds");
                    // Only the first matching row is used; with no match the method yields null
                    // rather than throwing.
                    if (cursor.moveToFirst()) {
                        appCheckInfo = new AppCheckInfo(cursor.getString(appIdIndex), AppCheckInfoDaoImpl.this.converter.revert(cursor.getString(peopleIdsIndex)));
                    } else {
                        appCheckInfo = null;
                    }
                    return appCheckInfo;
                } finally {
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }
}
