/*
 * Stores user rows in the user table and reads them back for coroutine callers. The constructor
 * builds a cached insertion adapter and delete statement. Writes run through
 * CoroutinesRoom.execute inside explicit transactions, and every read acquires a fresh
 * RoomSQLiteQuery that queryUsers runs, maps and releases. Two converter instances turn the
 * position list and the single position into JSON text on the way in and back into PositionData
 * objects on the way out, so stored rows stay readable only while the two directions agree. Every
 * string column goes through a null-aware binder.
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

import com.brireno.moduleuser.data.bean.alluser.PositionData;
import com.brireno.moduleuser.data.bean.alluser.UserDtoData;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for UserDtoData, stored in the user table. positions and position are JSON text
 * columns written by the converters UserDatabase declares; isCheck is not stored and reads back
 * false.
 */
public final class UserDaoImpl implements UserDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<UserDtoData> __insertionAdapterOfUserDtoData;
    /**
     * Each converter is created once per DAO and shared by the insertion adapter and queryUsers,
     * so whatever toJson writes is what fromJson must later read.
     */
    private final PositionListConverter __positionListConverter = new PositionListConverter();
    private final PositionConverter __positionConverter = new PositionConverter();
    private final SharedSQLiteStatement __preparedStmtOfClearUsers;

    public UserDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // REPLACE deletes any existing row that clashes on a key and inserts the new one, so
        // re-syncing a user overwrites it instead of aborting the whole batch.
        this.__insertionAdapterOfUserDtoData = new EntityInsertionAdapter<UserDtoData>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `user` (`id`,`name`,`username`,`pinyin`,`avatar`,`email`,`phone`,`rank`,`nation`,`sex`,`sourceCode`,`orgId`,`positions`,`position`,`pathName`,`firstPy`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Sixteen placeholders follow the column list above in order. positions at 13 and
            // position at 14 are converted to JSON before binding, and a null JSON string is
            // stored as SQL NULL.
            @Override
            public void bind(SupportSQLiteStatement stmt, UserDtoData value) {
                bindString(stmt, 1, value.getId());
                bindString(stmt, 2, value.getName());
                bindString(stmt, 3, value.getUsername());
                bindString(stmt, 4, value.getPinyin());
                bindString(stmt, 5, value.getAvatar());
                bindString(stmt, 6, value.getEmail());
                bindString(stmt, 7, value.getPhone());
                bindString(stmt, 8, value.getRank());
                bindString(stmt, 9, value.getNation());
                bindString(stmt, 10, value.getSex());
                bindString(stmt, 11, value.getSourceCode());
                bindString(stmt, 12, value.getOrgId());
                bindString(stmt, 13, __positionListConverter.toJson(value.getPositions()));
                bindString(stmt, 14, __positionConverter.toJson(value.getPosition()));
                bindString(stmt, 15, value.getPathName());
                bindString(stmt, 16, value.getFirstPy());
            }
        };
        // Removes every user row; clearUsers shows how this cached statement is lent out and
        // returned.
        this.__preparedStmtOfClearUsers = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM user";
            }
        };
    }

    /**
     * Android's SupportSQLiteStatement.bindString does not accept null, so null fields go through
     * bindNull and are stored as SQL NULL.
     */
    private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    @Override
    public Object insertUsers(final List<UserDtoData> users, Continuation<? super Unit> continuation) {
        // Runs on Room's transaction dispatcher. If any row's binding or conversion throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back every row of the list.
        // A batch is therefore stored whole or not at all, and an empty list commits an empty
        // transaction.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                UserDaoImpl.this.__db.beginTransaction();
                try {
                    UserDaoImpl.this.__insertionAdapterOfUserDtoData.insert(users);
                    UserDaoImpl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    UserDaoImpl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object getUsersByOrgId(String orgId, Continuation<? super List<UserDtoData>> continuation) {
        // A null orgId binds NULL, and orgId = NULL is never true, so no row comes back.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM user WHERE orgId = ?", 1);
        bindArgument(_statement, 1, orgId);
        return queryUsers(_statement, continuation);
    }

    /**
     * The keyword is matched as a substring of the name, the pinyin or the pinyin initials (LIKE,
     * so ASCII letters match in either case).
     */
    @Override
    public Object getUsersByDeptId(String deptId, Continuation<? super List<UserDtoData>> continuation) {
        // Each ? is its own parameter, so the same keyword is bound three times, at indices 1 to
        // 3. Because the tests are joined by OR, a row matching several columns still appears
        // once; the keyword ab returns a row whose firstPy is ab even when neither name nor pinyin
        // contains it. A null keyword matches nothing, while an empty one matches every row with
        // any non-null of the three columns.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM user WHERE name LIKE '%' || ? || '%' OR pinyin LIKE '%' || ? || '%' OR firstPy LIKE '%' || ? || '%'", 3);
        bindArgument(_statement, 1, deptId);
        bindArgument(_statement, 2, deptId);
        bindArgument(_statement, 3, deptId);
        return queryUsers(_statement, continuation);
    }

    @Override
    public Object clearUsers(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The statement is acquired before the transaction and released in the finally
                // after endTransaction, so it returns to Room even when the delete throws.
                SupportSQLiteStatement _stmt = UserDaoImpl.this.__preparedStmtOfClearUsers.acquire();
                UserDaoImpl.this.__db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    UserDaoImpl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    UserDaoImpl.this.__db.endTransaction();
                    UserDaoImpl.this.__preparedStmtOfClearUsers.release(_stmt);
                }
            }
        }, continuation);
    }

    @Override
    public Object getUsersByIds(List<String> ids, Continuation<? super List<UserDtoData>> continuation) {
        // One ? is appended per id, so two ids give IN (?,?) bound at 1 and 2. An empty list
        // yields IN (), which SQLite accepts and which matches nothing. Duplicate ids return each
        // row once, and a null id never matches.
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM user WHERE id IN (");
        int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _inputSize);
        int _argIndex = 1;
        for (String _item : ids) {
            bindArgument(_statement, _argIndex, _item);
            _argIndex++;
        }
        return queryUsers(_statement, continuation);
    }

    /**
     * Same null rule as bindString above, applied to the RoomSQLiteQuery used by reads.
     */
    private static void bindArgument(RoomSQLiteQuery statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    private Object queryUsers(final RoomSQLiteQuery _statement, Continuation<? super List<UserDtoData>> continuation) {
        // The false flag runs the read without a transaction. The Object returned is the suspend
        // result, or the suspension marker, expected from a Java implementation of a suspend
        // function.
        return CoroutinesRoom.execute(this.__db, false, new Callable<List<UserDtoData>>() {
            @Override
            public List<UserDtoData> call() throws Exception {
                // maybeCopy false reads the live cursor, and the null cancellation signal means
                // the query cannot be stopped once started.
                Cursor _cursor = DBUtil.query(UserDaoImpl.this.__db, _statement, false, null);
                try {
                    // Each index is looked up by name once, before the loop. A table without one
                    // of these columns throws here rather than mapping wrong data.
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
                    int _cursorIndexOfPinyin = CursorUtil.getColumnIndexOrThrow(_cursor, "pinyin");
                    int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
                    int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
                    int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
                    int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
                    int _cursorIndexOfNation = CursorUtil.getColumnIndexOrThrow(_cursor, "nation");
                    int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
                    int _cursorIndexOfSourceCode = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceCode");
                    int _cursorIndexOfOrgId = CursorUtil.getColumnIndexOrThrow(_cursor, "orgId");
                    int _cursorIndexOfPositions = CursorUtil.getColumnIndexOrThrow(_cursor, "positions");
                    int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
                    int _cursorIndexOfPathName = CursorUtil.getColumnIndexOrThrow(_cursor, "pathName");
                    int _cursorIndexOfFirstPy = CursorUtil.getColumnIndexOrThrow(_cursor, "firstPy");
                    List<UserDtoData> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        // Both JSON columns are decoded for every row before the entity is built.
                        // If a converter throws, the whole read fails, and the finally still
                        // closes the cursor.
                        List<PositionData> _tmpPositions = __positionListConverter.fromJson(_cursor.getString(_cursorIndexOfPositions));
                        PositionData _tmpPosition = __positionConverter.fromJson(_cursor.getString(_cursorIndexOfPosition));
                        // The arguments are positional, so a change in UserDtoData's constructor
                        // order must be mirrored here. The decoded list and single position sit
                        // thirteenth and fourteenth.
                        UserDtoData _item = new UserDtoData(
                                _cursor.getString(_cursorIndexOfId),
                                _cursor.getString(_cursorIndexOfName),
                                _cursor.getString(_cursorIndexOfUsername),
                                _cursor.getString(_cursorIndexOfPinyin),
                                _cursor.getString(_cursorIndexOfAvatar),
                                _cursor.getString(_cursorIndexOfEmail),
                                _cursor.getString(_cursorIndexOfPhone),
                                _cursor.getString(_cursorIndexOfRank),
                                _cursor.getString(_cursorIndexOfNation),
                                _cursor.getString(_cursorIndexOfSex),
                                _cursor.getString(_cursorIndexOfSourceCode),
                                _cursor.getString(_cursorIndexOfOrgId),
                                _tmpPositions,
                                _tmpPosition,
                                _cursor.getString(_cursorIndexOfPathName),
                                _cursor.getString(_cursorIndexOfFirstPy),
                                false);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // This runs even when mapping fails. Release returns the statement to Room's
                    // pool, so it cannot serve a second read, which is why each query method
                    // acquires its own.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }
}
