/*
 * Stores, lists and deletes SearchHistoryBean rows, each operation a suspend function that passes
 * a Callable to CoroutinesRoom.execute. The insert adapter and the two DELETE statements are
 * compiled once in the constructor and shared by all calls, while the select is drawn from
 * RoomSQLiteQuery's pool on each call. Each write begins and ends its own transaction, so a
 * statement that throws leaves the table as it was.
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

import com.brireno.oneapp.net.data.SearchHistoryBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Suspending DAO for SearchHistoryBean, one row per searched keyword.
 */
public final class SearchHistoryDaoImpl implements SearchHistoryDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<SearchHistoryBean> insertAdapter;
    private final SharedSQLiteStatement deleteAllStatement;
    /**
     * Has one bind parameter, which deleteByKeyword fills afresh on every acquire, so no earlier
     * keyword can linger.
     */
    private final SharedSQLiteStatement deleteByKeywordStatement;

    public SearchHistoryDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<SearchHistoryBean>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, SearchHistoryBean searchHistoryBean) {
                // name is bound with no null branch, so a bean's name must not be null here.
                statement.bindString(1, searchHistoryBean.getName());
                // With nullif in createQuery an id of 0 takes a fresh key above the current
                // largest; an id of 3 replaces row 3.
                statement.bindLong(2, searchHistoryBean.getId());
            }

            @Override
            public String createQuery() {
                // nullif maps an id of 0 to NULL, so SQLite assigns a new key.
                return "INSERT OR REPLACE INTO `SearchHistoryBean` (`name`,`id`) VALUES (?,nullif(?, 0))";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // There is no WHERE clause, so every stored row goes.
                return "DELETE FROM SearchHistoryBean";
            }
        };
        this.deleteByKeywordStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The keyword is kept in the name column.
                return "DELETE FROM SearchHistoryBean WHERE name = ?";
            }
        };
    }

    @Override
    public Object getAll(Continuation<? super List<SearchHistoryBean>> continuation) {
        // The table has no time column; the autoincrement id gives the most recent first.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM SearchHistoryBean ORDER BY id DESC", 0);
        // false: a plain read, not wrapped in a transaction.
        return CoroutinesRoom.execute(this.database, false, new Callable<List<SearchHistoryBean>>() {
            @Override
            public List<SearchHistoryBean> call() throws Exception {
                Cursor cursor = DBUtil.query(SearchHistoryDaoImpl.this.database, query, false, null);
                try {
                    // Columns are looked up by name, and a missing one throws before any row is
                    // read.
                    int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    // An empty table yields an empty list, never null; rows keep the order set by
                    // ORDER BY.
                    List<SearchHistoryBean> list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        list.add(new SearchHistoryBean(cursor.getString(nameIndex), cursor.getInt(idIndex)));
                    }
                    return list;
                } finally {
                    // Both steps run even when reading throws; the cursor closes before the query
                    // goes back to the pool.
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteByKeyword(final String keyword, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                SupportSQLiteStatement statement = SearchHistoryDaoImpl.this.deleteByKeywordStatement.acquire();
                // A null keyword binds NULL, and because name = NULL is never true in SQL it
                // deletes nothing; a keyword matches every row with exactly that name, so
                // duplicates go together.
                if (keyword == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, keyword);
                }
                // The parameter is bound before the transaction opens; a throw in
                // executeUpdateDelete skips setTransactionSuccessful, so the delete is rolled
                // back.
                SearchHistoryDaoImpl.this.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    SearchHistoryDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    SearchHistoryDaoImpl.this.database.endTransaction();
                    // Released only after endTransaction, so the shared statement is not handed
                    // out while still in use.
                    SearchHistoryDaoImpl.this.deleteByKeywordStatement.release(statement);
                }
            }
        }, continuation);
    }

    @Override
    public Object insert(final SearchHistoryBean app, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                SearchHistoryDaoImpl.this.database.beginTransaction();
                try {
                    // A throw here skips setTransactionSuccessful, so endTransaction rolls the
                    // insert back.
                    SearchHistoryDaoImpl.this.insertAdapter.insert(app);
                    SearchHistoryDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    SearchHistoryDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteAll(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                SupportSQLiteStatement statement = SearchHistoryDaoImpl.this.deleteAllStatement.acquire();
                SearchHistoryDaoImpl.this.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    SearchHistoryDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    SearchHistoryDaoImpl.this.database.endTransaction();
                    // Paired with the acquire above, and done only after the transaction has
                    // ended.
                    SearchHistoryDaoImpl.this.deleteAllStatement.release(statement);
                }
            }
        }, continuation);
    }
}
