/*
 * Maps RankBean objects to rows of the RankBean table and back as suspend functions. Each public
 * method hands a Callable to CoroutinesRoom.execute, passing true for the two writes, which open
 * their own transaction, and false for the read. The insert adapter and the delete statement are
 * compiled once in the constructor and reused by every call. The select query is taken from
 * RoomSQLiteQuery's pool on each call and released when the call ends.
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

import com.brireno.moduleprojecttracker.net.data.RankBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Suspending DAO for RankBean. amount is a nullable REAL; a SQL NULL reads back as null.
 */
public final class RankDaoImpl implements RankDao {
    private final RoomDatabase database;
    /**
     * Compiles the INSERT OR REPLACE from createQuery once; bind fills it anew for each bean.
     */
    private final EntityInsertionAdapter<RankBean> insertAdapter;
    /**
     * Hands out one compiled statement while it is free, so each acquire must be matched by a
     * release.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    public RankDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<RankBean>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, RankBean rankBean) {
                // Parameter positions 1 to 4 follow the column list in createQuery, so a change to
                // either must change both.
                if (rankBean.getProject_name() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, rankBean.getProject_name());
                }
                // amount is boxed and bindDouble unboxes it, so a null must take the bindNull
                // branch or it would throw.
                if (rankBean.getAmount() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindDouble(2, rankBean.getAmount());
                }
                if (rankBean.getUnit() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, rankBean.getUnit());
                }
                // id is always bound; with nullif in createQuery an id of 0 inserts a fresh row,
                // while an id of 7 replaces row 7.
                statement.bindLong(4, rankBean.getId());
            }

            @Override
            public String createQuery() {
                // nullif maps an id of 0 to NULL, so SQLite assigns a new key.
                return "INSERT OR REPLACE INTO `RankBean` (`project_name`,`amount`,`unit`,`id`) VALUES (?,?,?,nullif(?, 0))";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM RankBean";
            }
        };
    }

    @Override
    public Object getAll(Continuation<? super List<RankBean>> continuation) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM RankBean", 0);
        return CoroutinesRoom.execute(this.database, false, new Callable<List<RankBean>>() {
            @Override
            public List<RankBean> call() throws Exception {
                Cursor cursor = DBUtil.query(RankDaoImpl.this.database, query, false, null);
                try {
                    // Columns are found by name, so the column order of SELECT * does not matter;
                    // a missing column throws before any row is read.
                    int project_nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "project_name");
                    int amountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "amount");
                    int unitIndex = CursorUtil.getColumnIndexOrThrow(cursor, "unit");
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    List<RankBean> list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // getDouble cannot return null, so isNull is tested first to keep a NULL
                        // amount as null rather than a number.
                        list.add(new RankBean(cursor.getString(project_nameIndex), (cursor.isNull(amountIndex) ? null : cursor.getDouble(amountIndex)), cursor.getString(unitIndex), cursor.getInt(idIndex)));
                    }
                    return list;
                } finally {
                    // The cursor is closed before its query goes back to the pool, and both steps
                    // run even when reading throws.
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object insertAll(final List<RankBean> ranks, Continuation<? super Unit> continuation) {
        // The whole list goes in one transaction; a row with an existing id is replaced.
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                RankDaoImpl.this.database.beginTransaction();
                try {
                    // A throw from any bean skips setTransactionSuccessful, so endTransaction
                    // rolls back the beans already written; an empty list commits nothing.
                    RankDaoImpl.this.insertAdapter.insert(ranks);
                    RankDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    RankDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteAll(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                SupportSQLiteStatement statement = RankDaoImpl.this.deleteAllStatement.acquire();
                RankDaoImpl.this.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    RankDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    RankDaoImpl.this.database.endTransaction();
                    // The statement is released only after the transaction has ended, so no other
                    // caller reuses it mid-delete.
                    RankDaoImpl.this.deleteAllStatement.release(statement);
                }
            }
        }, continuation);
    }
}
