/*
 * Reads and writes LightApp rows through Room. An insert-or-replace adapter writes a whole list in
 * one transaction, a shared DELETE empties the table, and a LIKE query on resourceCode returns the
 * first matching row or null. All three calls run synchronously on the caller's thread. Each first
 * asserts that no suspending transaction is active. The adapter and the delete statement are built
 * once in the constructor and reused on every call.
 */
package com.brireno.oneapp.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brireno.oneapp.net.data.LightApp;

import java.util.List;

public final class LightAppDaoImpl implements LightAppDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<LightApp> insertionAdapter;
    private final SharedSQLiteStatement deleteAllStatement;

    public LightAppDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        // Binds the fields in column order: appName, path, resourceCode, id. A null String is
        // bound as SQL NULL, so each bindString call only ever gets a non-null value.
        this.insertionAdapter = new EntityInsertionAdapter<LightApp>(roomDatabase) {
            @Override // androidx.room.EntityInsertionAdapter
            public void bind(SupportSQLiteStatement supportSQLiteStatement, LightApp lightApp) {
                if (lightApp.getAppName() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, lightApp.getAppName());
                }
                if (lightApp.getPath() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, lightApp.getPath());
                }
                if (lightApp.getResourceCode() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, lightApp.getResourceCode());
                }
                if (lightApp.getId() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, lightApp.getId());
                }
            }

            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // OR REPLACE: a row that clashes with a primary or unique key replaces the stored
                // row.
                return "INSERT OR REPLACE INTO `LightApp` (`appName`,`path`,`resourceCode`,`id`) VALUES (?,?,?,?)";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM LightApp ";
            }
        };
    }

    /**
     * Writes every element in one transaction. If any row throws, setTransactionSuccessful is
     * skipped and endTransaction rolls back the rows already written. An empty list commits with
     * no change.
     */
    @Override
    public void insertAll(List<LightApp> list) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(list);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void clearAll() {
        this.database.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released in finally after
        // endTransaction, so it goes back even when the delete throws.
        SupportSQLiteStatement acquire = this.deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(acquire);
        }
    }

    @Override
    public LightApp findById(String str) {
        // Under LIKE, % and _ in str act as wildcards, and by SQLite default ASCII case is
        // ignored, so "ab" matches a stored "AB". A null str binds NULL, which matches no row.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM LightApp WHERE resourceCode LIKE ? ", 1);
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        this.database.assertNotSuspendingTransaction();
        LightApp lightApp = null;
        Cursor query = DBUtil.query(this.database, acquire, false, null);
        try {
            // Columns are looked up by name, so a table missing any of the four columns throws
            // here.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "appName");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "path");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "resourceCode");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "id");
            // Only the first matching row is read. With no match, lightApp stays null and null is
            // returned.
            if (query.moveToFirst()) {
                lightApp = new LightApp(query.getString(columnIndexOrThrow), query.getString(columnIndexOrThrow2), query.getString(columnIndexOrThrow3), query.getString(columnIndexOrThrow4));
            }
            return lightApp;
        } finally {
            query.close();
            acquire.release();
        }
    }
}
