/*
 * Carries out ArchivesFilterDao's three calls as blocking SQLite work on the calling thread. The
 * insert adapter and the delete statement are built once in the constructor and reused. Each write
 * runs in its own transaction. The read acquires a fresh query, maps the first row to an
 * ArchivesFilterData, and then frees the cursor and the query.
 */
package com.brireno.modulebase.utils.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brireno.modulebase.utils.db.data.ArchivesFilterData;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ArchivesFilterDao_Impl implements ArchivesFilterDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ArchivesFilterData> __insertionAdapterOfArchivesFilterData;

  // One compiled DELETE shared across calls; acquire and release bracket each use.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ArchivesFilterDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfArchivesFilterData = new EntityInsertionAdapter<ArchivesFilterData>(__db) {
      @Override
      public String createQuery() {
        // The column order fixes the bind indexes below: typeCode takes code and carrierCode takes
        // carrierType.
        return "INSERT OR REPLACE INTO `ArchivesFilterData` (`typeName`,`typeCode`,`name`,`number`,`startTime`,`endTime`,`carrierName`,`carrierCode`,`time`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ArchivesFilterData value) {
        // A null passed from Java is written as SQL NULL; otherwise the string is bound.
        if (value.getTypeName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTypeName());
        }
        if (value.getCode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCode());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getNumber() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNumber());
        }
        if (value.getStartTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getStartTime());
        }
        if (value.getEndTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEndTime());
        }
        if (value.getCarrierName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCarrierName());
        }
        if (value.getCarrierType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCarrierType());
        }
        if (value.getTime() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTime());
        }
        // The id is bound as given, so the default 0 always targets the same row.
        stmt.bindLong(10, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ArchivesFilterData";
        return _query;
      }
    };
  }

  @Override
  public void insertData(final ArchivesFilterData data) {
    // Room's guard against mixing this blocking call with a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfArchivesFilterData.insert(data);
      // Without this mark endTransaction rolls back, so an insert that throws leaves the table as
      // it was.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is taken before the transaction and handed back in finally, even when the
    // delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public ArchivesFilterData getArchivesFilterData() {
    final String _sql = "SELECT * FROM ArchivesFilterData LIMIT 1";
    // The query has no arguments, so it is acquired with zero bind slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column is looked up by name, which throws if the table lacks that column.
      final int _cursorIndexOfTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "typeName");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "typeCode");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
      final int _cursorIndexOfCarrierName = CursorUtil.getColumnIndexOrThrow(_cursor, "carrierName");
      // The carrierType field lives in the carrierCode column.
      final int _cursorIndexOfCarrierType = CursorUtil.getColumnIndexOrThrow(_cursor, "carrierCode");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final ArchivesFilterData _result;
      // An empty table yields null; only the first row is read, matching LIMIT 1.
      if(_cursor.moveToFirst()) {
        final String _tmpTypeName;
        _tmpTypeName = _cursor.getString(_cursorIndexOfTypeName);
        final String _tmpCode;
        _tmpCode = _cursor.getString(_cursorIndexOfCode);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        final String _tmpStartTime;
        _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
        final String _tmpEndTime;
        _tmpEndTime = _cursor.getString(_cursorIndexOfEndTime);
        final String _tmpCarrierName;
        _tmpCarrierName = _cursor.getString(_cursorIndexOfCarrierName);
        final String _tmpCarrierType;
        _tmpCarrierType = _cursor.getString(_cursorIndexOfCarrierType);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        final int _tmpId;
        // id is read as an int to match the entity's Int field.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        // The arguments follow the data class's constructor order.
        _result = new ArchivesFilterData(_tmpTypeName,_tmpCode,_tmpName,_tmpNumber,_tmpStartTime,_tmpEndTime,_tmpCarrierName,_tmpCarrierType,_tmpTime,_tmpId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query is returned to Room's pool on every path, including a
      // mapping failure.
      _cursor.close();
      _statement.release();
    }
  }
}
