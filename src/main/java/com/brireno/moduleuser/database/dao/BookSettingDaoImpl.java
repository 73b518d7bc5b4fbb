/*
 * Implements the setting-table DAO over Room. Writes use two adapters built in the constructor: an
 * insert-or-replace and an update keyed on id. bindSetting fills both, so their first five
 * parameters share one column order. Reads build their query on each call and map rows back by
 * column name. Every method is a suspend function run through CoroutinesRoom.execute; writes run
 * inside a transaction and reads run without one.
 */
package com.brireno.moduleuser.database.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brireno.moduleuser.data.bean.alluser.BookSettingData;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.concurrent.Callable;

/**
 * Room DAO for BookSettingData, stored in the setting table: one row per address-book download,
 * the newest row being the current setting.
 */
public final class BookSettingDaoImpl implements BookSettingDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<BookSettingData> __insertionAdapterOfBookSettingData;
    private final EntityDeletionOrUpdateAdapter<BookSettingData> __updateAdapterOfBookSettingData;

    public BookSettingDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfBookSettingData = new EntityInsertionAdapter<BookSettingData>(__db) {
            @Override
            public String createQuery() {
                // nullif maps an id of 0 to NULL, so SQLite assigns a new key.
                return "INSERT OR REPLACE INTO `setting` (`version`,`url`,`isFinish`,`downTime`,`id`) VALUES (?,?,?,?,nullif(?, 0))";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BookSettingData value) {
                bindSetting(stmt, value);
            }
        };
        this.__updateAdapterOfBookSettingData = new EntityDeletionOrUpdateAdapter<BookSettingData>(__db) {
            @Override
            public String createQuery() {
                // The SET id and the WHERE id both come from the same getId, so an update never
                // moves a row to another id; when no row has that id, nothing changes.
                return "UPDATE OR ABORT `setting` SET `version` = ?,`url` = ?,`isFinish` = ?,`downTime` = ?,`id` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BookSettingData value) {
                bindSetting(stmt, value);
                // Parameter 6 is the WHERE id, bound after the five shared values.
                stmt.bindLong(6, value.getId());
            }
        };
    }

    /**
     * Positions 1 to 5 follow the column order of both statements: version, url, isFinish,
     * downTime, id. Null strings become SQL NULL, and isFinish is stored as 1 or 0; getSetting
     * reads any non-zero value back as true.
     */
    private static void bindSetting(SupportSQLiteStatement stmt, BookSettingData value) {
        if (value.getVersion() == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, value.getVersion());
        }
        if (value.getUrl() == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, value.getUrl());
        }
        stmt.bindLong(3, value.isFinish() ? 1 : 0);
        if (value.getDownTime() == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindString(4, value.getDownTime());
        }
        // Bound as is: through nullif, an id of 0 becomes a fresh key only on insert, while an
        // update with id 0 looks for a row 0.
        stmt.bindLong(5, value.getId());
    }

    @Override
    public Object insertSetting(final BookSettingData setting, Continuation<? super Unit> continuation) {
        // true marks this as a write run in Room's transaction context; the caller suspends until
        // it finishes.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                BookSettingDaoImpl.this.__db.beginTransaction();
                try {
                    BookSettingDaoImpl.this.__insertionAdapterOfBookSettingData.insert(setting);
                    BookSettingDaoImpl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    BookSettingDaoImpl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * The number of downloads stamped with the given day.
     */
    @Override
    public Object getSettingFlag(String companyId, Continuation<? super Integer> continuation) {
        // companyId is bound to the downTime placeholder; a null binds NULL, and downTime = NULL
        // is never true, so the count is then 0.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM setting WHERE downTime = ?", 1);
        if (companyId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, companyId);
        }
        return CoroutinesRoom.execute(this.__db, false, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Read outside a transaction, with no cancellation signal.
                Cursor _cursor = DBUtil.query(BookSettingDaoImpl.this.__db, _statement, false, null);
                try {
                    int _result = 0;
                    // COUNT(*) always yields one row; the guard leaves 0 if the cursor is ever
                    // empty.
                    if (_cursor.moveToFirst()) {
                        _result = _cursor.getInt(0);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    // Releasing returns the query object to Room's pool; it must come after the
                    // cursor closes.
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * The newest row, or null when the table is empty.
     */
    @Override
    public Object getSetting(Continuation<? super BookSettingData> continuation) {
        // Sorts by highest id first with LIMIT 1: of rows with ids 3, 8 and 5, this returns row 8.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM setting ORDER BY id DESC LIMIT 1", 0);
        return CoroutinesRoom.execute(this.__db, false, new Callable<BookSettingData>() {
            @Override
            public BookSettingData call() throws Exception {
                Cursor _cursor = DBUtil.query(BookSettingDaoImpl.this.__db, _statement, false, null);
                try {
                    // Column indexes are looked up by name, so the mapping does not depend on the
                    // column order of SELECT *; a missing column throws.
                    int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
                    int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
                    int _cursorIndexOfIsFinish = CursorUtil.getColumnIndexOrThrow(_cursor, "isFinish");
                    int _cursorIndexOfDownTime = CursorUtil.getColumnIndexOrThrow(_cursor, "downTime");
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    BookSettingData _result = null;
                    // With no row, _result stays null, and the caller receives a null setting.
                    if (_cursor.moveToFirst()) {
                        _result = new BookSettingData(
                                _cursor.getString(_cursorIndexOfVersion),
                                _cursor.getString(_cursorIndexOfUrl),
                                _cursor.getInt(_cursorIndexOfIsFinish) != 0,
                                _cursor.getString(_cursorIndexOfDownTime),
                                _cursor.getInt(_cursorIndexOfId));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object updateSetting(final BookSettingData setting, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                BookSettingDaoImpl.this.__db.beginTransaction();
                try {
                    // handle runs the UPDATE for this setting and discards its changed-row count,
                    // so a missing row is silently a no-op.
                    BookSettingDaoImpl.this.__updateAdapterOfBookSettingData.handle(setting);
                    BookSettingDaoImpl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    BookSettingDaoImpl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * The interface's body, an update of the row with the same id, in one transaction.
     */
    @Override
    public Object replaceSetting(final BookSettingData setting, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                BookSettingDaoImpl.this.__db.beginTransaction();
                try {
                    // Uses the same update adapter as updateSetting, so a setting whose id has no
                    // row is not inserted.
                    BookSettingDaoImpl.this.__updateAdapterOfBookSettingData.handle(setting);
                    BookSettingDaoImpl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    BookSettingDaoImpl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }
}
