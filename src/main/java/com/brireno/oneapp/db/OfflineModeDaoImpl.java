/*
 * Saves and restores a single offline session record through Room coroutine calls. The record
 * holds a user id, three object fields and a numeric id. The UserInfo, Token and PermissionData
 * fields are turned into strings by three converter instances when inserting and parsed back with
 * fromJson when reading, so both directions share the same converters. insert replaces on a key
 * clash, getAll reads at most one row, and deleteAll empties the table. Each write call runs
 * inside its own transaction started in the Callable.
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

import com.brireno.modulebase.beans.UserInfo;
import com.brireno.moduleweb.beans.Token;
import com.brireno.oneapp.net.data.OfflineModeBean;
import com.brireno.oneapp.net.data.permission.PermissionData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class OfflineModeDaoImpl implements OfflineModeDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<OfflineModeBean> insertionAdapter;
    private final SharedSQLiteStatement deleteAllStatement;
    /**
     * Each of the three converters handles one object column. The insert binder and getAll share
     * the same instance, so both directions use the same string form.
     */
    private final UserInfoConverter userInfoConverter = new UserInfoConverter();
    private final TokenConverter tokenConverter = new TokenConverter();
    private final PermissionConverter permissionDataConverter = new PermissionConverter();

    public OfflineModeDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertionAdapter = new EntityInsertionAdapter<OfflineModeBean>(roomDatabase) {
            @Override // androidx.room.EntityInsertionAdapter
            public void bind(SupportSQLiteStatement supportSQLiteStatement, OfflineModeBean offlineModeBean) {
                if (offlineModeBean.getUserId() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, offlineModeBean.getUserId());
                }
                // If a converter returns null, that column is bound as SQL NULL. fromJson then
                // receives null for it when reading.
                String userInfoJson = OfflineModeDaoImpl.this.userInfoConverter.toJson(offlineModeBean.getUserInfo());
                if (userInfoJson == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, userInfoJson);
                }
                String tokenJson = OfflineModeDaoImpl.this.tokenConverter.toJson(offlineModeBean.getToken());
                if (tokenJson == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, tokenJson);
                }
                String permissionJson = OfflineModeDaoImpl.this.permissionDataConverter.toJson(offlineModeBean.getPermissionData());
                if (permissionJson == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, permissionJson);
                }
                // id is a primitive bound with no null check, and a value of 0 lets SQLite assign
                // a fresh id.
                supportSQLiteStatement.bindLong(5, offlineModeBean.getId());
            }

            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // OR REPLACE with nullif means id 0 always adds a new row, while an existing
                // nonzero id overwrites its row.
                return "INSERT OR REPLACE INTO `OfflineModeBean` (`userId`,`userInfo`,`token`,`permissionData`,`id`) VALUES (?,?,?,?,nullif(?, 0))";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM OfflineModeBean";
            }
        };
    }

    @Override
    public Object insert(final OfflineModeBean offlineModeBean, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                // The single insert runs in a transaction. A nonzero id that already exists
                // replaces the stored row.
                OfflineModeDaoImpl.this.database.beginTransaction();
                try {
                    OfflineModeDaoImpl.this.insertionAdapter.insert(offlineModeBean);
                    OfflineModeDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    OfflineModeDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object getAll(Continuation<? super List<OfflineModeBean>> continuation) {
        // LIMIT 1 means the list has at most one element. With no ORDER BY, the query does not fix
        // which row it is when several are stored.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM OfflineModeBean LIMIT 1", 0);
        // false means the read runs without a transaction, and the query is released in the
        // Callable's finally.
        return CoroutinesRoom.execute(this.database, false, new Callable<List<OfflineModeBean>>() {
            @Override // java.util.concurrent.Callable
            public List<OfflineModeBean> call() throws Exception {
                Cursor query = DBUtil.query(OfflineModeDaoImpl.this.database, acquire, false, null);
                try {
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "userId");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "userInfo");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "token");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "permissionData");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "id");
                    // An empty table gives an empty list, which callers see when nothing is
                    // stored.
                    ArrayList arrayList = new ArrayList(query.getCount());
                    while (query.moveToNext()) {
                        String userId = query.getString(columnIndexOrThrow);
                        // Each stored string is parsed by its own converter, and a NULL column
                        // passes null to fromJson. The results go straight into the constructor.
                        UserInfo userInfo = OfflineModeDaoImpl.this.userInfoConverter.fromJson(query.getString(columnIndexOrThrow2));
                        Token token = OfflineModeDaoImpl.this.tokenConverter.fromJson(query.getString(columnIndexOrThrow3));
                        PermissionData permissionData = OfflineModeDaoImpl.this.permissionDataConverter.fromJson(query.getString(columnIndexOrThrow4));
                        // The id is read with getInt and passed last, matching the constructor's
                        // argument order.
                        arrayList.add(new OfflineModeBean(userId, userInfo, token, permissionData, query.getInt(columnIndexOrThrow5)));
                    }
                    return arrayList;
                } finally {
                    query.close();
                    acquire.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteAll(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                // Acquired before the transaction and released in finally after endTransaction, so
                // the shared statement is returned on every path.
                SupportSQLiteStatement acquire = OfflineModeDaoImpl.this.deleteAllStatement.acquire();
                OfflineModeDaoImpl.this.database.beginTransaction();
                try {
                    // Deletes every stored row, and an empty table simply affects zero rows.
                    acquire.executeUpdateDelete();
                    OfflineModeDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    OfflineModeDaoImpl.this.database.endTransaction();
                    OfflineModeDaoImpl.this.deleteAllStatement.release(acquire);
                }
            }
        }, continuation);
    }
}
