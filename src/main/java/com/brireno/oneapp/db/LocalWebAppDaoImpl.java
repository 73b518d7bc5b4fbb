/*
 * Keeps LocalWebApp rows through Room with four coroutine entry points: read all rows, insert one,
 * update one by id, and delete one by id. Each call wraps its work in a Callable and passes it,
 * with the Continuation, to CoroutinesRoom.execute, whose result is returned as Object to the
 * Kotlin caller. Write calls pass true and also open their own explicit transaction, while the
 * read passes false. The three adapters are built once in the constructor and shared by every
 * call.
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

import com.brireno.oneapp.net.data.LocalWebApp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class LocalWebAppDaoImpl implements LocalWebAppDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<LocalWebApp> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<LocalWebApp> deleteAdapter;
    private final EntityDeletionOrUpdateAdapter<LocalWebApp> updateAdapter;

    public LocalWebAppDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertionAdapter = new EntityInsertionAdapter<LocalWebApp>(roomDatabase) {
            @Override // androidx.room.EntityInsertionAdapter
            public void bind(SupportSQLiteStatement supportSQLiteStatement, LocalWebApp localWebApp) {
                if (localWebApp.getName() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, localWebApp.getName());
                }
                if (localWebApp.getPath() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, localWebApp.getPath());
                }
                // id is a primitive, so it is bound with no null check. The 0 case is handled
                // inside the SQL.
                supportSQLiteStatement.bindLong(3, localWebApp.getId());
            }

            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // nullif turns an id of 0 into NULL, so SQLite picks a fresh key. Any other id is
                // inserted as given, and a duplicate replaces the stored row.
                return "INSERT OR REPLACE INTO `LocalWebApp` (`name`,`path`,`id`) VALUES (?,?,nullif(?, 0))";
            }
        };
        // Binds only the id, so a delete matches on the key alone and ignores name and path.
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<LocalWebApp>(roomDatabase) {
            @Override // androidx.room.EntityDeletionOrUpdateAdapter
            public void bind(SupportSQLiteStatement supportSQLiteStatement, LocalWebApp localWebApp) {
                supportSQLiteStatement.bindLong(1, localWebApp.getId());
            }

            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM `LocalWebApp` WHERE `id` = ?";
            }
        };
        // Binds the id twice: position 3 is the new value and position 4 selects the row. Since
        // both come from one object, the id never changes. Example: {name "a", path "p", id 7}
        // runs SET name='a', path='p', id=7 WHERE id=7.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<LocalWebApp>(roomDatabase) {
            @Override // androidx.room.EntityDeletionOrUpdateAdapter
            public void bind(SupportSQLiteStatement supportSQLiteStatement, LocalWebApp localWebApp) {
                if (localWebApp.getName() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, localWebApp.getName());
                }
                if (localWebApp.getPath() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, localWebApp.getPath());
                }
                supportSQLiteStatement.bindLong(3, localWebApp.getId());
                supportSQLiteStatement.bindLong(4, localWebApp.getId());
            }

            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // OR ABORT makes a constraint clash throw, which skips setTransactionSuccessful in
                // update. An id with no stored row changes nothing and raises no error.
                return "UPDATE OR ABORT `LocalWebApp` SET `name` = ?,`path` = ?,`id` = ? WHERE `id` = ?";
            }
        };
        // The clear-table statement is created but never kept or used
        new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM LocalWebApp";
            }
        };
    }

    @Override // com.brireno.oneapp.db.LocalWebAppDao
    public Object getAll(Continuation<? super List<LocalWebApp>> continuation) {
        // The query is acquired here and released inside the Callable's finally, so it stays valid
        // until the background read ends.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM LocalWebApp ", 0);
        // false means the read runs without a transaction.
        return CoroutinesRoom.execute(this.database, false, new Callable<List<LocalWebApp>>() {
            @Override // java.util.concurrent.Callable
            public List<LocalWebApp> call() throws Exception {
                Cursor query = DBUtil.query(LocalWebAppDaoImpl.this.database, acquire, false, null);
                try {
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "name");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "path");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "id");
                    // The list is sized from getCount. An empty table yields an empty list, not
                    // null.
                    ArrayList arrayList = new ArrayList(query.getCount());
                    while (query.moveToNext()) {
                        // Constructor arguments follow the column order name, path, id. The id is
                        // read with getInt.
                        arrayList.add(new LocalWebApp(query.getString(columnIndexOrThrow), query.getString(columnIndexOrThrow2), query.getInt(columnIndexOrThrow3)));
                    }
                    return arrayList;
                } finally {
                    query.close();
                    acquire.release();
                }
            }
        }, continuation);
    }

    @Override // com.brireno.oneapp.db.LocalWebAppDao
    public Object update(final LocalWebApp localWebApp, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                LocalWebAppDaoImpl.this.database.beginTransaction();
                try {
                    // handle runs the UPDATE for this one object, and its affected-row count is
                    // dropped.
                    LocalWebAppDaoImpl.this.updateAdapter.handle(localWebApp);
                    // Success is marked before returning so that endTransaction in finally
                    // commits. An exception from handle skips this line, and the update rolls
                    // back.
                    LocalWebAppDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    LocalWebAppDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override // com.brireno.oneapp.db.LocalWebAppDao
    public Object delete(final LocalWebApp localWebApp, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                LocalWebAppDaoImpl.this.database.beginTransaction();
                try {
                    // An id with no stored row deletes nothing and the transaction still commits.
                    LocalWebAppDaoImpl.this.deleteAdapter.handle(localWebApp);
                    LocalWebAppDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    LocalWebAppDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override // com.brireno.oneapp.db.LocalWebAppDao
    public Object insert(final LocalWebApp localWebApp, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                LocalWebAppDaoImpl.this.database.beginTransaction();
                try {
                    // A single-row insert still runs in its own transaction. A clash with a
                    // nonzero id replaces the stored row.
                    LocalWebAppDaoImpl.this.insertionAdapter.insert(localWebApp);
                    LocalWebAppDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    LocalWebAppDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }
}
