/*
 * Implements BannerDao's three suspending operations through CoroutinesRoom.execute. insert binds
 * the four converted lists and bannerId into a shared insert statement, getAll turns every row
 * back through the same converter, and deleteAll empties the table. Writes pass true, so they run
 * on the transaction executor inside an explicit transaction, and reads pass false. CacheManager
 * calls deleteAll before insert, so one response stays stored.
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

import com.brireno.oneapp.net.data.BannerResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO for BannerResponse. The four banner lists go through BannerConverter, so each column
 * holds the JSON text of its list.
 */
public final class BannerDaoImpl implements BannerDao {
    private final RoomDatabase database;
    /**
     * Compiled once and reused; each insert binds an entity's values into the shared statement
     * before running it.
     */
    private final EntityInsertionAdapter<BannerResponse> insertAdapter;
    private final SharedSQLiteStatement deleteAllStatement;
    /**
     * One converter for bind and getAll, so stored and read lists use the same JSON form.
     */
    private final BannerConverter converter = new BannerConverter();

    public BannerDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<BannerResponse>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, BannerResponse bannerResponse) {
                // The converter stores an empty string for a null or empty list.
                statement.bindString(1, BannerDaoImpl.this.converter.toJson(bannerResponse.getAPP_HP_BANNER()));
                statement.bindString(2, BannerDaoImpl.this.converter.toJson(bannerResponse.getAPP_HP_BOTTOM()));
                statement.bindString(3, BannerDaoImpl.this.converter.toJson(bannerResponse.getAPP_HP_QD()));
                statement.bindString(4, BannerDaoImpl.this.converter.toJson(bannerResponse.getAPP_HP_RH()));
                // A non-zero bannerId is written as given and hits the ABORT rule if that key is
                // already stored.
                statement.bindLong(5, bannerResponse.getBannerId());
            }

            @Override
            public String createQuery() {
                // No conflict strategy on the DAO, so a duplicate bannerId aborts; 0 lets SQLite
                // assign the key.
                return "INSERT OR ABORT INTO `BannerResponse` (`APP_HP_BANNER`,`APP_HP_BOTTOM`,`APP_HP_QD`,`APP_HP_RH`,`bannerId`) VALUES (?,?,?,?,nullif(?, 0))";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // With no WHERE clause this removes every cached response.
                return "DELETE FROM BannerResponse";
            }
        };
    }

    @Override
    public Object getAll(Continuation<? super List<BannerResponse>> continuation) {
        // Newest row first, so index 0 is the last response stored.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM BannerResponse ORDER BY bannerId DESC", 0);
        // false: the read runs outside a transaction, and the pooled query is released in the
        // finally below, after use.
        return CoroutinesRoom.execute(this.database, false, new Callable<List<BannerResponse>>() {
            @Override
            public List<BannerResponse> call() throws Exception {
                Cursor cursor = DBUtil.query(BannerDaoImpl.this.database, query, false, null);
                try {
                    // Indexes are looked up by name once, so column order in SELECT * does not
                    // matter; a missing column throws before any row is read.
                    int bannerIndex = CursorUtil.getColumnIndexOrThrow(cursor, "APP_HP_BANNER");
                    int bottomIndex = CursorUtil.getColumnIndexOrThrow(cursor, "APP_HP_BOTTOM");
                    int qdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "APP_HP_QD");
                    int rhIndex = CursorUtil.getColumnIndexOrThrow(cursor, "APP_HP_RH");
                    int bannerIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bannerId");
                    // An empty table gives an empty list, which CacheManager.getBanners handles
                    // through firstOrNull.
                    List<BannerResponse> list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // Arguments follow the constructor: the four lists in column order, then
                        // bannerId read as an int.
                        list.add(new BannerResponse(
                                BannerDaoImpl.this.converter.fromJson(cursor.getString(bannerIndex)),
                                BannerDaoImpl.this.converter.fromJson(cursor.getString(bottomIndex)),
                                BannerDaoImpl.this.converter.fromJson(cursor.getString(qdIndex)),
                                BannerDaoImpl.this.converter.fromJson(cursor.getString(rhIndex)),
                                cursor.getInt(bannerIdIndex)));
                    }
                    return list;
                } finally {
                    // The cursor is closed and the query released even when a lookup or conversion
                    // throws.
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object insert(final BannerResponse bannerResponse, Continuation<? super Unit> continuation) {
        // The explicit begin and end below make the insert commit or roll back as one unit.
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                BannerDaoImpl.this.database.beginTransaction();
                try {
                    BannerDaoImpl.this.insertAdapter.insert(bannerResponse);
                    // Reached only if insert did not throw; after an abort on a duplicate key,
                    // endTransaction rolls back and the exception reaches the caller's coroutine.
                    BannerDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    BannerDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteAll(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Acquired before the transaction and released in the finally, so the next
                // deleteAll can reuse the statement even after a failure.
                SupportSQLiteStatement statement = BannerDaoImpl.this.deleteAllStatement.acquire();
                BannerDaoImpl.this.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    BannerDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    BannerDaoImpl.this.database.endTransaction();
                    BannerDaoImpl.this.deleteAllStatement.release(statement);
                }
            }
        }, continuation);
    }
}
