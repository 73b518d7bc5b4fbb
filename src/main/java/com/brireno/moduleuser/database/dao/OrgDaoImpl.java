/*
 * Stores organisation rows in the org table and reads them back for coroutine callers. Every
 * public method passes its work to CoroutinesRoom.execute, which suspends the caller and runs the
 * SQL off the calling thread. Writes run with the transaction flag set and inside an explicit
 * transaction. Reads go through queryOrgs or straight into readOrgs. Each read acquires a fresh
 * RoomSQLiteQuery and binds it on the calling thread, and readOrgs releases it once the cursor is
 * drained. The insertion adapter and the delete statement are built once in the constructor and
 * reused by every call.
 */
package com.brireno.moduleuser.database.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brireno.moduleuser.data.bean.alluser.OrgInfoDtoData;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for OrgInfoDtoData, stored in the org table. isCheck and showImage are not stored and
 * read back false.
 */
public final class OrgDaoImpl implements OrgInfoDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<OrgInfoDtoData> __insertionAdapterOfOrgInfoDtoData;
    private final SharedSQLiteStatement __preparedStmtOfClearOrgInfos;

    public OrgDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // REPLACE deletes any row that clashes on a key and inserts the new one, so reinserting an
        // organisation overwrites it instead of aborting the batch.
        this.__insertionAdapterOfOrgInfoDtoData = new EntityInsertionAdapter<OrgInfoDtoData>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `org` (`id`,`name`,`parentId`,`sort`,`pathId`,`pathName`) VALUES (?,?,?,?,?,?)";
            }

            // Indices are 1-based and follow the column list above: id 1, name 2, parentId 3, sort
            // 4, pathId 5, pathName 6. Changing one side without the other stores values in the
            // wrong columns.
            @Override
            public void bind(SupportSQLiteStatement stmt, OrgInfoDtoData value) {
                bindString(stmt, 1, value.getId());
                bindString(stmt, 2, value.getName());
                bindString(stmt, 3, value.getParentId());
                stmt.bindLong(4, value.getSort());
                bindString(stmt, 5, value.getPathId());
                bindString(stmt, 6, value.getPathName());
            }
        };
        this.__preparedStmtOfClearOrgInfos = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM org";
            }
        };
    }

    /**
     * Android's SupportSQLiteStatement.bindString does not accept null, so a null field is stored
     * as SQL NULL through bindNull instead.
     */
    private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    @Override
    public Object insertOrgInfos(final List<OrgInfoDtoData> orgInfos, Continuation<? super Unit> continuation) {
        // The true flag runs the callable on Room's transaction dispatcher. If any row throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back the rows already
        // written, so the list is stored whole or not at all. An empty list commits an empty
        // transaction.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                OrgDaoImpl.this.__db.beginTransaction();
                try {
                    OrgDaoImpl.this.__insertionAdapterOfOrgInfoDtoData.insert(orgInfos);
                    OrgDaoImpl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    OrgDaoImpl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * The keyword is matched as a substring of the organisation name.
     */
    @Override
    public Object getOrgInfosByParent(String parentId, Continuation<? super List<OrgInfoDtoData>> continuation) {
        // A null keyword turns the pattern into NULL, so LIKE matches no row. An empty keyword
        // gives '%%', which matches every row with a non-null name. A % or _ inside the keyword
        // acts as a wildcard.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM org WHERE name LIKE '%' || ? || '%'", 1);
        bindArgument(_statement, 1, parentId);
        return queryOrgs(_statement, continuation);
    }

    @Override
    public Object clearOrgInfos(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The statement is acquired before the transaction opens and released in the
                // finally after it ends, so it goes back to Room even when the delete throws.
                SupportSQLiteStatement _stmt = OrgDaoImpl.this.__preparedStmtOfClearOrgInfos.acquire();
                OrgDaoImpl.this.__db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    OrgDaoImpl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    OrgDaoImpl.this.__db.endTransaction();
                    OrgDaoImpl.this.__preparedStmtOfClearOrgInfos.release(_stmt);
                }
            }
        }, continuation);
    }

    /**
     * Resolves to null when no row has this id.
     */
    @Override
    public Object getOrgInfoById(String id, Continuation<? super OrgInfoDtoData> continuation) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM org WHERE id = ?", 1);
        bindArgument(_statement, 1, id);
        // Reads through readOrgs directly because only one row is wanted. If several rows shared
        // the id, the first one the cursor returns would be used.
        return CoroutinesRoom.execute(this.__db, false, new Callable<OrgInfoDtoData>() {
            @Override
            public OrgInfoDtoData call() throws Exception {
                List<OrgInfoDtoData> _list = readOrgs(_statement);
                return _list.isEmpty() ? null : _list.get(0);
            }
        }, continuation);
    }

    @Override
    public Object getOrgInfosByIds(List<String> ids, Continuation<? super List<OrgInfoDtoData>> continuation) {
        // One ? is appended per id, so three ids give IN (?,?,?) bound at indices 1 to 3. An empty
        // list yields IN (), which SQLite accepts and which matches nothing. Duplicate ids still
        // return each row once, and a null id binds NULL, which IN never matches.
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM org WHERE id IN (");
        int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _inputSize);
        int _argIndex = 1;
        for (String _item : ids) {
            bindArgument(_statement, _argIndex, _item);
            _argIndex++;
        }
        return queryOrgs(_statement, continuation);
    }

    /**
     * The child organisations of the given one.
     */
    @Override
    public Object getOrgInfosByCompany(String companyId, Continuation<? super List<OrgInfoDtoData>> continuation) {
        // A null companyId binds NULL, and parentId = NULL is never true, so no row is returned,
        // not even rows whose parentId is NULL.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM org WHERE parentId = ?", 1);
        bindArgument(_statement, 1, companyId);
        return queryOrgs(_statement, continuation);
    }

    /**
     * The keyword is matched as a substring of the organisation name.
     */
    @Override
    public Object getOrgInfosByDept(String deptId, Continuation<? super List<OrgInfoDtoData>> continuation) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM org WHERE name LIKE '%' || ? || '%'", 1);
        bindArgument(_statement, 1, deptId);
        return queryOrgs(_statement, continuation);
    }

    private static void bindArgument(RoomSQLiteQuery statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    /**
     * The false flag runs the read without a transaction. The returned Object is the suspend
     * result, or the suspension marker, that Kotlin expects from a Java implementation of a
     * suspend function.
     */
    private Object queryOrgs(final RoomSQLiteQuery _statement, Continuation<? super List<OrgInfoDtoData>> continuation) {
        return CoroutinesRoom.execute(this.__db, false, new Callable<List<OrgInfoDtoData>>() {
            @Override
            public List<OrgInfoDtoData> call() throws Exception {
                return readOrgs(_statement);
            }
        }, continuation);
    }

    private List<OrgInfoDtoData> readOrgs(RoomSQLiteQuery _statement) {
        // maybeCopy false reads the live cursor, and the null cancellation signal leaves the query
        // unstoppable once it starts.
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Column positions are resolved once by name, before the loop. A table lacking any of
            // these six columns throws here.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
            int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
            int _cursorIndexOfPathId = CursorUtil.getColumnIndexOrThrow(_cursor, "pathId");
            int _cursorIndexOfPathName = CursorUtil.getColumnIndexOrThrow(_cursor, "pathName");
            List<OrgInfoDtoData> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // The arguments are positional, so a change in the OrgInfoDtoData constructor's
                // parameter order must be mirrored here.
                OrgInfoDtoData _item = new OrgInfoDtoData(
                        _cursor.getString(_cursorIndexOfId),
                        _cursor.getString(_cursorIndexOfName),
                        _cursor.getString(_cursorIndexOfParentId),
                        _cursor.getInt(_cursorIndexOfSort),
                        _cursor.getString(_cursorIndexOfPathId),
                        _cursor.getString(_cursorIndexOfPathName),
                        false,
                        false);
                _result.add(_item);
            }
            return _result;
        } finally {
            // This runs even when mapping throws. Release hands the statement back to Room's pool,
            // so it must not be reused, which is why every read acquires its own.
            _cursor.close();
            _statement.release();
        }
    }
}
