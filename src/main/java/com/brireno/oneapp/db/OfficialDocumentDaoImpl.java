/*
 * Caches OfficialDocument rows with Room, and every entry point is a coroutine call through
 * CoroutinesRoom.execute. A list is written with insert-or-replace in a single transaction, the
 * stored rows are read back with a two-row limit, and the table is emptied with a shared DELETE
 * statement. The insert adapter maps nullable Strings to SQL NULL and a key of 0 to NULL so SQLite
 * assigns one. Both write calls pass true to execute and open their own transaction, while the
 * read passes false.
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

import com.brireno.oneapp.net.data.OfficialDocument;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class OfficialDocumentDaoImpl implements OfficialDocumentDao {
    private final RoomDatabase database;
    /**
     * Built once, bound to the database, and reused by every insertAll call.
     */
    private final EntityInsertionAdapter<OfficialDocument> insertionAdapter;
    /**
     * A shared DELETE that deleteAll must acquire and release in pairs.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    public OfficialDocumentDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertionAdapter = new EntityInsertionAdapter<OfficialDocument>(roomDatabase) {
            @Override // androidx.room.EntityInsertionAdapter
            public void bind(SupportSQLiteStatement supportSQLiteStatement, OfficialDocument officialDocument) {
                if (officialDocument.getDrafter() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, officialDocument.getDrafter());
                }
                if (officialDocument.getNodevalue() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, officialDocument.getNodevalue());
                }
                if (officialDocument.getNumber() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, officialDocument.getNumber());
                }
                if (officialDocument.getUnit() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, officialDocument.getUnit());
                }
                if (officialDocument.getSubject() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, officialDocument.getSubject());
                }
                if (officialDocument.getDrafterid() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, officialDocument.getDrafterid());
                }
                if (officialDocument.getPublishtime() == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, officialDocument.getPublishtime());
                }
                if (officialDocument.getLink() == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, officialDocument.getLink());
                }
                if (officialDocument.getHandlerids() == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindString(9, officialDocument.getHandlerids());
                }
                if (officialDocument.getId() == null) {
                    supportSQLiteStatement.bindNull(10);
                } else {
                    supportSQLiteStatement.bindString(10, officialDocument.getId());
                }
                if (officialDocument.getHandlernames() == null) {
                    supportSQLiteStatement.bindNull(11);
                } else {
                    supportSQLiteStatement.bindString(11, officialDocument.getHandlernames());
                }
                if (officialDocument.getStatus() == null) {
                    supportSQLiteStatement.bindNull(12);
                } else {
                    supportSQLiteStatement.bindString(12, officialDocument.getStatus());
                }
                // key is a primitive with no null path. A value of 0 triggers fresh key assignment
                // in the SQL.
                supportSQLiteStatement.bindLong(13, officialDocument.getKey());
            }

            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // nullif maps a key of 0 to NULL so SQLite assigns a new one. A nonzero key is
                // inserted as given, and under OR REPLACE a duplicate replaces the stored row.
                return "INSERT OR REPLACE INTO `OfficialDocument` (`drafter`,`nodevalue`,`number`,`unit`,`subject`,`drafterid`,`publishtime`,`link`,`handlerids`,`id`,`handlernames`,`status`,`key`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM OfficialDocument";
            }
        };
    }

    @Override
    public Object getAll(Continuation<? super List<OfficialDocument>> continuation) {
        // LIMIT 2 caps the result at two rows. There is no ORDER BY, so the query does not fix
        // which two rows come back.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM OfficialDocument  LIMIT 2", 0);
        // false runs the read without a transaction. The query is released inside the Callable
        // once the cursor is consumed.
        return CoroutinesRoom.execute(this.database, false, new Callable<List<OfficialDocument>>() {
            @Override // java.util.concurrent.Callable
            public List<OfficialDocument> call() throws Exception {
                Cursor query = DBUtil.query(OfficialDocumentDaoImpl.this.database, acquire, false, null);
                try {
                    // Each column is looked up by name, so a missing column throws before any row
                    // is read.
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "drafter");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "nodevalue");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "number");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "unit");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "subject");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "drafterid");
                    int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "publishtime");
                    int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "link");
                    int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "handlerids");
                    int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "id");
                    int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "handlernames");
                    int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "status");
                    int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "key");
                    // With the limit, the list holds 0, 1 or 2 elements, and an empty table gives
                    // an empty list.
                    ArrayList arrayList = new ArrayList(query.getCount());
                    while (query.moveToNext()) {
                        // Constructor arguments mirror the column order drafter through status,
                        // with key read last using getInt.
                        arrayList.add(new OfficialDocument(query.getString(columnIndexOrThrow), query.getString(columnIndexOrThrow2), query.getString(columnIndexOrThrow3), query.getString(columnIndexOrThrow4), query.getString(columnIndexOrThrow5), query.getString(columnIndexOrThrow6), query.getString(columnIndexOrThrow7), query.getString(columnIndexOrThrow8), query.getString(columnIndexOrThrow9), query.getString(columnIndexOrThrow10), query.getString(columnIndexOrThrow11), query.getString(columnIndexOrThrow12), query.getInt(columnIndexOrThrow13)));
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
    public Object insertAll(final List<OfficialDocument> list, Continuation<? super Unit> continuation) {
        // The whole list is inserted in one transaction. A row that throws skips
        // setTransactionSuccessful and rolls back the rows inserted before it. An empty list
        // commits nothing.
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                OfficialDocumentDaoImpl.this.database.beginTransaction();
                try {
                    OfficialDocumentDaoImpl.this.insertionAdapter.insert(list);
                    // Reached only if every element was inserted. endTransaction then commits the
                    // whole list at once.
                    OfficialDocumentDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    OfficialDocumentDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Empties the table through the shared statement in its own transaction, whatever the row
     * count.
     */
    @Override
    public Object deleteAll(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                // Acquired before beginTransaction and handed back in finally after
                // endTransaction, even if the delete throws.
                SupportSQLiteStatement acquire = OfficialDocumentDaoImpl.this.deleteAllStatement.acquire();
                OfficialDocumentDaoImpl.this.database.beginTransaction();
                try {
                    acquire.executeUpdateDelete();
                    OfficialDocumentDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    OfficialDocumentDaoImpl.this.database.endTransaction();
                    OfficialDocumentDaoImpl.this.deleteAllStatement.release(acquire);
                }
            }
        }, continuation);
    }
}
