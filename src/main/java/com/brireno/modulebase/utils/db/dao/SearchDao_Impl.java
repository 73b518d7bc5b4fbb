/*
 * Carries out SearchDao's suspend calls. Each one wraps its SQL in a Callable handed to
 * CoroutinesRoom.execute, which runs it off the caller and resumes the coroutine with the result.
 * The insert adapter and both DELETE statements are built once and shared. Writes run inside a
 * transaction, and the list query does not.
 */
package com.brireno.modulebase.utils.db.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brireno.modulebase.utils.db.data.SearchData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SearchDao_Impl implements SearchDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SearchData> __insertionAdapterOfSearchData;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SearchDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSearchData = new EntityInsertionAdapter<SearchData>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 becomes NULL, so SQLite hands out the next rowid.
        return "INSERT OR ABORT INTO `SearchData` (`text`,`flag`,`id`) VALUES (?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SearchData value) {
        if (value.getText() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getText());
        }
        if (value.getFlag() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFlag());
        }
        // An id of 0 gets a new rowid; a nonzero id that is already taken makes OR ABORT fail the
        // insert.
        stmt.bindLong(3, value.getId());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SearchData WHERE text = ? AND flag = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SearchData WHERE flag = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final SearchData data, final Continuation<? super Unit> p1) {
    // true runs the work on Room's transaction executor; getAll passes false and uses the query
    // executor.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfSearchData.insert(data);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  @Override
  public Object delete(final String text, final String flag, final Continuation<? super Unit> p2) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is acquired inside the Callable, so it is held only while the work
        // runs.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        // Arguments bind in the order of the ? marks, text first and then flag.
        int _argIndex = 1;
        // A null text binds NULL, and text = NULL matches no row in SQL, so nothing is deleted.
        if (text == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, text);
        }
        _argIndex = 2;
        if (flag == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, flag);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Released after the transaction ends, on success or failure, so the next call can reuse
          // it.
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, p2);
  }

  @Override
  public Object deleteAll(final String flag, final Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        int _argIndex = 1;
        // A null flag likewise deletes nothing.
        if (flag == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, flag);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, p1);
  }

  @Override
  public Object getAll(final String flag, final Continuation<? super List<SearchData>> p1) {
    final String _sql = "SELECT * FROM SearchData WHERE flag = ? ORDER BY id DESC";
    // One bind slot for the flag, filled here on the calling thread before the work is scheduled.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (flag == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, flag);
    }
    // A plain read needs no transaction.
    return CoroutinesRoom.execute(__db, false, new Callable<List<SearchData>>() {
      @Override
      public List<SearchData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "flag");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          // Sized to the row count, so no rows give an empty list, never null.
          final List<SearchData> _result = new ArrayList<SearchData>(_cursor.getCount());
          // Rows arrive newest first, per ORDER BY id DESC.
          while(_cursor.moveToNext()) {
            final SearchData _item;
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfText);
            final String _tmpFlag;
            _tmpFlag = _cursor.getString(_cursorIndexOfFlag);
            // The entity is built from text and flag only, and the id is set afterwards through
            // its setter.
            _item = new SearchData(_tmpText,_tmpFlag);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Releasing the query in finally returns it to Room even if reading a row throws.
          _statement.release();
        }
      }
    }, p1);
  }
}
