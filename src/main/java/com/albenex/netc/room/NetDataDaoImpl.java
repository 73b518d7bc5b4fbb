/*
 * Maps NetData objects to rows of the NetData SQLite table through Room and back. The constructor
 * builds one prepared-statement adapter per write kind, all tied to the same database. Each write
 * method runs its adapter inside a transaction that commits only if setTransactionSuccessful is
 * reached, so an exception rolls it back. queryByType binds a type and rebuilds NetData objects
 * from cursor rows. Fields map to columns by position: id, url, name to description, timestamp to
 * inserTime, enabled to isCheck as 0/1, type and httpType.
 */
package com.albenex.netc.room;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class NetDataDaoImpl implements NetDataDao {
    /**
     * Shared by every adapter and method, so all statements and transactions run against this one
     * database.
     */
    private final RoomDatabase __db;

    /**
     * Its statement's parameter order must match bind below; a shifted index would write values
     * into the wrong columns.
     */
    private final EntityInsertionAdapter<NetData> __insertionAdapterOfNetData;

    /**
     * Matches rows by id alone.
     */
    private final EntityDeletionOrUpdateAdapter<NetData> __deletionAdapterOfNetData;

    /**
     * Rewrites all seven columns of the row whose id matches.
     */
    private final EntityDeletionOrUpdateAdapter<NetData> __updateAdapterOfNetData;

    /**
     * The three adapters keep this database, so they must be built before any DAO method is
     * called, which the constructor guarantees.
     */
    public NetDataDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfNetData = new EntityInsertionAdapter<NetData>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) binds an id of 0 as NULL instead of 0. OR IGNORE skips a row whose
                // key already exists instead of throwing.
                return "INSERT OR IGNORE INTO `NetData` (`id`,`url`,`description`,`inserTime`,`isCheck`,`type`,`httpType`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, NetData value) {
                statement.bindLong(1, value.getId());
                if (value.getUrl() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getUrl());
                }
                if (value.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getName());
                }
                // The timestamp goes into the inserTime column and the name into description; the
                // column names differ from the getter names.
                statement.bindLong(4, value.getTimestamp());
                final int _tmp;
                // SQLite has no boolean type, so enabled is stored as 1 or 0; queryByType reverses
                // this.
                _tmp = value.isEnabled() ? 1 : 0;
                statement.bindLong(5, _tmp);
                if (value.getType() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getType());
                }
                if (value.getHttpType() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getHttpType());
                }
            }
        };
        this.__deletionAdapterOfNetData = new EntityDeletionOrUpdateAdapter<NetData>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `NetData` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, NetData value) {
                // Only the id is bound; the other fields of the passed object play no part in
                // choosing the row.
                statement.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfNetData = new EntityDeletionOrUpdateAdapter<NetData>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation throw, and update then rolls back because
                // setTransactionSuccessful is skipped.
                return "UPDATE OR ABORT `NetData` SET `id` = ?,`url` = ?,`description` = ?,`inserTime` = ?,`isCheck` = ?,`type` = ?,`httpType` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, NetData value) {
                statement.bindLong(1, value.getId());
                if (value.getUrl() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getUrl());
                }
                if (value.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getName());
                }
                statement.bindLong(4, value.getTimestamp());
                final int _tmp;
                _tmp = value.isEnabled() ? 1 : 0;
                statement.bindLong(5, _tmp);
                if (value.getType() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getType());
                }
                if (value.getHttpType() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getHttpType());
                }
                // The eighth placeholder repeats the id for the WHERE clause, so the SET of id
                // writes back the same key. A null url in the object overwrites a stored url with
                // NULL rather than keeping it.
                statement.bindLong(8, value.getId());
            }
        };
        // Delete-by-type statement is created but never kept
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "delete from NetData where type =?";
            }
        };
    }

    @Override
    public long insert(final NetData user) {
        // Room forbids this blocking call inside a coroutine-based transaction and throws there.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The row id is read from the insert statement; with OR IGNORE a conflicting key
            // inserts nothing and the statement reports -1 instead of a row id.
            long _result = __insertionAdapterOfNetData.insertAndReturnId(user);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(final NetData user) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The count of changed rows is discarded, so callers cannot tell whether any row had
            // the given id.
            __updateAdapterOfNetData.handle(user);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int delete(final NetData user) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            int _total = 0;
            // handle returns the rows deleted, so the result is 1 when a row with that id existed
            // and 0 when none did.
            _total +=__deletionAdapterOfNetData.handle(user);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }


    @Override
    public List<NetData> queryByType(String type) {
        final String _sql = "select * from NetData where type =? ORDER BY inserTime DESC";
        // Takes a pooled query object sized for one argument; it must be returned by release in
        // the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null type binds SQL NULL, and type = NULL is never true in SQL, so a null argument
        // yields an empty list, not rows with a null type.
        if (type == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, type);
        }
        __db.assertNotSuspendingTransaction();
        // false asks for the cursor as is, without copying it into memory, and null passes no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up once by name before the loop; a missing column throws
            // here instead of returning partial rows.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "inserTime");
            final int _cursorIndexOfisCheck = CursorUtil.getColumnIndexOrThrow(_cursor, "isCheck");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfhttpType = CursorUtil.getColumnIndexOrThrow(_cursor, "httpType");
            // Presized to the row count; with no matching rows the loop never runs and an empty
            // list is returned.
            final List<NetData> _result = new ArrayList<NetData>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final NetData _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                final boolean _tmpIsCheck;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfisCheck);
                // Any nonzero stored value counts as enabled, for example 2 gives true and 0 gives
                // false.
                _tmpIsCheck = _tmp != 0;
                final String _tmpType;
                _tmpType = _cursor.getString(_cursorIndexOfType);
                final String _tmpHttpType;
                _tmpHttpType = _cursor.getString(_cursorIndexOfhttpType);
                _item = new NetData(_tmpId,_tmpUrl,_tmpName,_tmpTime,_tmpIsCheck,_tmpType,_tmpHttpType);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs even if mapping throws, so the cursor is closed and the query object goes back
            // to the pool.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insertAll(final List<NetData> users) {
        __db.assertNotSuspendingTransaction();
        // The whole list is handled in one transaction, so an exception on any element rolls back
        // the changes already made to earlier ones.
        __db.beginTransaction();
        try {
            __updateAdapterOfNetData.handleMultiple(users);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

}
