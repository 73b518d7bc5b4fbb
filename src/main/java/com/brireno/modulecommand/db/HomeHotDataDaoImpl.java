/*
 * Persists and fetches HomeHotData2 rows in a Room database through suspend-style DAO methods that
 * each take a Kotlin Continuation and hand their work to CoroutinesRoom.execute. Inserts go
 * through an insertion adapter that maps the object's 22 properties to statement parameters. Reads
 * and deletes match rows by orgId, userId and resourceCode with LIKE, so wildcard characters in
 * those arguments act as patterns. The database handle, the insertion adapter and the shared
 * delete statement are created once in the constructor and reused by every call.
 */
package com.brireno.modulecommand.db;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.brireno.modulecommand.net.data.HomeHotData2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.concurrent.Callable;

/**
 * Implements HotDataDao over a single RoomDatabase. Write paths run in explicit transactions, and
 * the read path returns at most one mapped row or null.
 */
public final class HomeHotDataDaoImpl implements HotDataDao {
  /**
   * Database that every statement is compiled against and every transaction is opened on.
   */
  private final RoomDatabase __db;

  /**
   * Reused insert helper. Its query and its bind order must stay in step with the column list of
   * the HomeHotData2 table.
   */
  private final EntityInsertionAdapter<HomeHotData2> __insertionAdapterOfHomeHotData2;

  /**
   * Single compiled delete statement shared across calls. Each use must pair acquire with release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteHotData;

  /**
   * Builds the insert adapter and the delete statement up front, so each DAO call only binds
   * values and executes.
   */
  public HomeHotDataDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHomeHotData2 = new EntityInsertionAdapter<HomeHotData2>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict fail this statement and throw. The nullif turns a
        // keyId of 0 into SQL NULL; any other keyId, for example 5, is stored as 5.
        return "INSERT OR ABORT INTO `HomeHotData2` (`hcyPlanRate`,`qyhCySignsum`,`qyhCmSignsum`,`qyhCdSignsum`,`adHavesubNotsignSum`,`cdNewSubscribeSum`,`cySignsum`,`qcyPlanRate`,`qyhCyRetmoneyrate`,`qyhCyRetmoneysum`,`qyhCmRetmoneysum`,`qyhCdRetmoneysum`,`yszkSum`,`yyszkSum`,`myszkSum`,`ysqkSum`,`xysqkSum`,`dysqkSum`,`orgId`,`userId`,`resourceCode`,`keyId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      // Binds parameters by position. Indexes 1 to 18 are the double columns in the order of the
      // query's column list, 19 to 21 are the text columns, and 22 is keyId.
      @Override
      public void bind(SupportSQLiteStatement stmt, HomeHotData2 value) {
        stmt.bindDouble(1, value.getHcyPlanRate());
        stmt.bindDouble(2, value.getQyhCySignsum());
        stmt.bindDouble(3, value.getQyhCmSignsum());
        stmt.bindDouble(4, value.getQyhCdSignsum());
        stmt.bindDouble(5, value.getAdHavesubNotsignSum());
        stmt.bindDouble(6, value.getCdNewSubscribeSum());
        stmt.bindDouble(7, value.getCySignsum());
        stmt.bindDouble(8, value.getQcyPlanRate());
        stmt.bindDouble(9, value.getQyhCyRetmoneyrate());
        stmt.bindDouble(10, value.getQyhCyRetmoneysum());
        stmt.bindDouble(11, value.getQyhCmRetmoneysum());
        stmt.bindDouble(12, value.getQyhCdRetmoneysum());
        stmt.bindDouble(13, value.getYszkSum());
        stmt.bindDouble(14, value.getYyszkSum());
        stmt.bindDouble(15, value.getMyszkSum());
        stmt.bindDouble(16, value.getYsqkSum());
        stmt.bindDouble(17, value.getXysqkSum());
        stmt.bindDouble(18, value.getDysqkSum());
        // Text columns are bound as NULL when the property is null, because bindString does not
        // accept a null value.
        if (value.getOrgId() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getOrgId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getUserId());
        }
        if (value.getResourceCode() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getResourceCode());
        }
        // keyId feeds the nullif in the last placeholder, so the value 0 here ends up as NULL in
        // the row.
        stmt.bindLong(22, value.getKeyId());
      }
    };
    this.__preparedStmtOfDeleteHotData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The placeholder order is orgId, userId, resourceCode, which differs from the order of
        // deleteHotData's parameters.
        final String _query = "Delete FROM HomeHotData2 WHERE orgId LIKE ? AND userId LIKE ? AND resourceCode LIKE ?";
        return _query;
      }
    };
  }

  /**
   * Inserts one row. The second argument true asks CoroutinesRoom to run the callable in a
   * transaction context.
   */
  @Override
  public Object insertHotData(final HomeHotData2 data,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If insert throws, setTransactionSuccessful is skipped, so endTransaction rolls the
        // insert back and the exception reaches the caller.
        __db.beginTransaction();
        try {
          __insertionAdapterOfHomeHotData2.insert(data);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object queryHotData(final String userId, final String orgId, final String resourceCode,
      Continuation<? super HomeHotData2> continuation) {
    // LIMIT 1 keeps the result to at most one row even if several rows match the patterns. A null
    // argument makes its LIKE evaluate to NULL, so no row matches.
    final String _sql = "SELECT * FROM HomeHotData2 WHERE orgId LIKE ? AND userId LIKE ?  AND resourceCode LIKE ?  LIMIT 1";
    // Takes a pooled query with three parameter slots. It is released only in the finally block
    // after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    // Binds follow the SQL order, so orgId goes first even though userId is the first method
    // parameter. Swapping the order would match the wrong columns.
    int _argIndex = 1;
    if (orgId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, orgId);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 3;
    if (resourceCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, resourceCode);
    }
    // The binding above runs on the calling thread before execution. The cursor work below runs
    // when CoroutinesRoom invokes the callable, with no transaction (false).
    return CoroutinesRoom.execute(__db, false, new Callable<HomeHotData2>() {
      @Override
      public HomeHotData2 call() throws Exception {
        // Passing false skips cursor copying, so the row must be read before the cursor is closed
        // in finally.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name, so the result does not depend on table column
          // order. A missing column throws instead of reading the wrong data.
          final int _cursorIndexOfHcyPlanRate = CursorUtil.getColumnIndexOrThrow(_cursor, "hcyPlanRate");
          final int _cursorIndexOfQyhCySignsum = CursorUtil.getColumnIndexOrThrow(_cursor, "qyhCySignsum");
          final int _cursorIndexOfQyhCmSignsum = CursorUtil.getColumnIndexOrThrow(_cursor, "qyhCmSignsum");
          final int _cursorIndexOfQyhCdSignsum = CursorUtil.getColumnIndexOrThrow(_cursor, "qyhCdSignsum");
          final int _cursorIndexOfAdHavesubNotsignSum = CursorUtil.getColumnIndexOrThrow(_cursor, "adHavesubNotsignSum");
          final int _cursorIndexOfCdNewSubscribeSum = CursorUtil.getColumnIndexOrThrow(_cursor, "cdNewSubscribeSum");
          final int _cursorIndexOfCySignsum = CursorUtil.getColumnIndexOrThrow(_cursor, "cySignsum");
          final int _cursorIndexOfQcyPlanRate = CursorUtil.getColumnIndexOrThrow(_cursor, "qcyPlanRate");
          final int _cursorIndexOfQyhCyRetmoneyrate = CursorUtil.getColumnIndexOrThrow(_cursor, "qyhCyRetmoneyrate");
          final int _cursorIndexOfQyhCyRetmoneysum = CursorUtil.getColumnIndexOrThrow(_cursor, "qyhCyRetmoneysum");
          final int _cursorIndexOfQyhCmRetmoneysum = CursorUtil.getColumnIndexOrThrow(_cursor, "qyhCmRetmoneysum");
          final int _cursorIndexOfQyhCdRetmoneysum = CursorUtil.getColumnIndexOrThrow(_cursor, "qyhCdRetmoneysum");
          final int _cursorIndexOfYszkSum = CursorUtil.getColumnIndexOrThrow(_cursor, "yszkSum");
          final int _cursorIndexOfYyszkSum = CursorUtil.getColumnIndexOrThrow(_cursor, "yyszkSum");
          final int _cursorIndexOfMyszkSum = CursorUtil.getColumnIndexOrThrow(_cursor, "myszkSum");
          final int _cursorIndexOfYsqkSum = CursorUtil.getColumnIndexOrThrow(_cursor, "ysqkSum");
          final int _cursorIndexOfXysqkSum = CursorUtil.getColumnIndexOrThrow(_cursor, "xysqkSum");
          final int _cursorIndexOfDysqkSum = CursorUtil.getColumnIndexOrThrow(_cursor, "dysqkSum");
          final int _cursorIndexOfOrgId = CursorUtil.getColumnIndexOrThrow(_cursor, "orgId");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfResourceCode = CursorUtil.getColumnIndexOrThrow(_cursor, "resourceCode");
          final int _cursorIndexOfKeyId = CursorUtil.getColumnIndexOrThrow(_cursor, "keyId");
          final HomeHotData2 _result;
          // An empty result makes moveToFirst return false, which yields null rather than an
          // object with default values.
          if(_cursor.moveToFirst()) {
            final double _tmpHcyPlanRate;
            _tmpHcyPlanRate = _cursor.getDouble(_cursorIndexOfHcyPlanRate);
            final double _tmpQyhCySignsum;
            _tmpQyhCySignsum = _cursor.getDouble(_cursorIndexOfQyhCySignsum);
            final double _tmpQyhCmSignsum;
            _tmpQyhCmSignsum = _cursor.getDouble(_cursorIndexOfQyhCmSignsum);
            final double _tmpQyhCdSignsum;
            _tmpQyhCdSignsum = _cursor.getDouble(_cursorIndexOfQyhCdSignsum);
            final double _tmpAdHavesubNotsignSum;
            _tmpAdHavesubNotsignSum = _cursor.getDouble(_cursorIndexOfAdHavesubNotsignSum);
            final double _tmpCdNewSubscribeSum;
            _tmpCdNewSubscribeSum = _cursor.getDouble(_cursorIndexOfCdNewSubscribeSum);
            final double _tmpCySignsum;
            _tmpCySignsum = _cursor.getDouble(_cursorIndexOfCySignsum);
            final double _tmpQcyPlanRate;
            _tmpQcyPlanRate = _cursor.getDouble(_cursorIndexOfQcyPlanRate);
            final double _tmpQyhCyRetmoneyrate;
            _tmpQyhCyRetmoneyrate = _cursor.getDouble(_cursorIndexOfQyhCyRetmoneyrate);
            final double _tmpQyhCyRetmoneysum;
            _tmpQyhCyRetmoneysum = _cursor.getDouble(_cursorIndexOfQyhCyRetmoneysum);
            final double _tmpQyhCmRetmoneysum;
            _tmpQyhCmRetmoneysum = _cursor.getDouble(_cursorIndexOfQyhCmRetmoneysum);
            final double _tmpQyhCdRetmoneysum;
            _tmpQyhCdRetmoneysum = _cursor.getDouble(_cursorIndexOfQyhCdRetmoneysum);
            final double _tmpYszkSum;
            _tmpYszkSum = _cursor.getDouble(_cursorIndexOfYszkSum);
            final double _tmpYyszkSum;
            _tmpYyszkSum = _cursor.getDouble(_cursorIndexOfYyszkSum);
            final double _tmpMyszkSum;
            _tmpMyszkSum = _cursor.getDouble(_cursorIndexOfMyszkSum);
            final double _tmpYsqkSum;
            _tmpYsqkSum = _cursor.getDouble(_cursorIndexOfYsqkSum);
            final double _tmpXysqkSum;
            _tmpXysqkSum = _cursor.getDouble(_cursorIndexOfXysqkSum);
            final double _tmpDysqkSum;
            _tmpDysqkSum = _cursor.getDouble(_cursorIndexOfDysqkSum);
            final String _tmpOrgId;
            _tmpOrgId = _cursor.getString(_cursorIndexOfOrgId);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final String _tmpResourceCode;
            _tmpResourceCode = _cursor.getString(_cursorIndexOfResourceCode);
            final int _tmpKeyId;
            _tmpKeyId = _cursor.getInt(_cursorIndexOfKeyId);
            // The constructor arguments follow the same order as the insert's column list, with
            // keyId last.
            _result = new HomeHotData2(_tmpHcyPlanRate,_tmpQyhCySignsum,_tmpQyhCmSignsum,_tmpQyhCdSignsum,_tmpAdHavesubNotsignSum,_tmpCdNewSubscribeSum,_tmpCySignsum,_tmpQcyPlanRate,_tmpQyhCyRetmoneyrate,_tmpQyhCyRetmoneysum,_tmpQyhCmRetmoneysum,_tmpQyhCdRetmoneysum,_tmpYszkSum,_tmpYyszkSum,_tmpMyszkSum,_tmpYsqkSum,_tmpXysqkSum,_tmpDysqkSum,_tmpOrgId,_tmpUserId,_tmpResourceCode,_tmpKeyId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closing the cursor before releasing the statement returns the pooled query only after
          // its results are no longer read.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Removes every row matching all three LIKE patterns. A null argument matches nothing, so
   * nothing is deleted for that call.
   */
  @Override
  public Object deleteHotData(final String userId, final String orgId, final String resourceCode,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Binding happens inside the callable on the executing thread, because the shared
        // statement is acquired only there.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteHotData.acquire();
        int _argIndex = 1;
        if (orgId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, orgId);
        }
        _argIndex = 2;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, userId);
        }
        _argIndex = 3;
        if (resourceCode == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, resourceCode);
        }
        // The delete runs in its own transaction. A failure skips setTransactionSuccessful and
        // rolls back.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // The shared statement is released after the transaction ends, whether the delete
          // succeeded or threw, so later calls can acquire it again.
          __preparedStmtOfDeleteHotData.release(_stmt);
        }
      }
    }, continuation);
  }
}
