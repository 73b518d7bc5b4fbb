/*
 * Keeps location records in the LocationsData table and exposes each operation as a suspending
 * call, returning Object to Kotlin's coroutine machinery. The constructor builds one insert
 * adapter and one shared delete statement on the given database. insertLocations, clearLocations
 * and replaceLocations reuse these inside write transactions. The two readers each build a fresh
 * query, turn every cursor row into a LocationsData in a fixed column order, and release the
 * cursor and query when done. replaceLocations runs the delete and the insert in one transaction,
 * so the swap either completes fully or leaves the old rows untouched.
 */
package com.brireno.moduleuser.database;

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

import com.brireno.moduleuser.data.bean.signin.LocationsData;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class LocationDaoImpl implements LocationDao {
    /**
     * Database behind every statement here; all transactions begin and end on it.
     */
    private final RoomDatabase __db;
    /**
     * Reused by insertLocations and replaceLocations, so both write rows with the same binding
     * rules.
     */
    private final EntityInsertionAdapter<LocationsData> __insertionAdapterOfLocationsData;
    /**
     * Acquired at the start of each call and released in a finally block, so one compiled DELETE
     * can serve repeated calls without being held while idle.
     */
    private final SharedSQLiteStatement __preparedStmtOfClearLocations;

    public LocationDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // INSERT OR REPLACE: a row whose id is already present is replaced. A null id raises a
        // constraint error. Inside the callers' transaction this rolls back the whole list.
        this.__insertionAdapterOfLocationsData = new EntityInsertionAdapter<LocationsData>(__db) {
            @Override
            public String createQuery() {
                // The column order here fixes the bind indices below: id is 1 and offset is 7.
                // Changing one without the other writes values into the wrong columns.
                return "INSERT OR REPLACE INTO `LocationsData` (`id`,`bu`,`title`,`address`,`lat`,`lng`,`offset`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LocationsData value) {
                // The string fields may be null and are then bound as SQL NULL. The table accepts
                // that for bu, title and address.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                if (value.getBu() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getBu());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getTitle());
                }
                if (value.getAddress() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getAddress());
                }
                // lat, lng and offset are primitives, so they are bound with no null check; offset
                // is widened from int to long for bindLong.
                stmt.bindDouble(5, value.getLat());
                stmt.bindDouble(6, value.getLng());
                stmt.bindLong(7, value.getOffset());
            }
        };
        this.__preparedStmtOfClearLocations = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // There is no WHERE clause, so every row is removed.
                return "delete from LocationsData";
            }
        };
    }

    @Override
    public Object insertLocations(final List<LocationsData> list, Continuation<? super Unit> continuation) {
        // The true flag tells CoroutinesRoom that this block opens a transaction, so it runs on
        // Room's transaction executor and not on the caller's thread.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                LocationDaoImpl.this.__db.beginTransaction();
                try {
                    LocationDaoImpl.this.__insertionAdapterOfLocationsData.insert(list);
                    // Reached only when every insert succeeded. If an insert throws,
                    // endTransaction in the finally block rolls back the rows already written in
                    // this call.
                    LocationDaoImpl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    LocationDaoImpl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object getAllLocations(Continuation<? super List<LocationsData>> continuation) {
        // Acquired before the callable runs, so it must be released inside the callable's finally
        // block, after the cursor closes.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from LocationsData", 0);
        return CoroutinesRoom.execute(this.__db, false, new Callable<List<LocationsData>>() {
            @Override
            public List<LocationsData> call() throws Exception {
                Cursor _cursor = DBUtil.query(LocationDaoImpl.this.__db, _statement, false, null);
                try {
                    // Column positions are looked up once by name, and a missing column throws
                    // before any row is read.
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfBu = CursorUtil.getColumnIndexOrThrow(_cursor, "bu");
                    int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
                    int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
                    int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
                    int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "offset");
                    // The list is sized to the row count, so an empty table yields an empty list,
                    // never null.
                    List<LocationsData> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        // getString returns null for NULL cells. id is never NULL because the
                        // column is NOT NULL.
                        String _tmpId = _cursor.getString(_cursorIndexOfId);
                        String _tmpBu = _cursor.getString(_cursorIndexOfBu);
                        String _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        String _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
                        double _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
                        double _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
                        int _tmpOffset = _cursor.getInt(_cursorIndexOfOffset);
                        LocationsData _item = new LocationsData(_tmpId, _tmpBu, _tmpTitle, _tmpAddress, _tmpLat, _tmpLng, _tmpOffset);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    // Returns the query to Room's pool; it must not be touched after this.
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object clearLocations(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Taken before beginTransaction and released only after endTransaction, so the
                // statement stays reserved for the whole transaction.
                SupportSQLiteStatement _stmt = LocationDaoImpl.this.__preparedStmtOfClearLocations.acquire();
                LocationDaoImpl.this.__db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    LocationDaoImpl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    LocationDaoImpl.this.__db.endTransaction();
                    LocationDaoImpl.this.__preparedStmtOfClearLocations.release(_stmt);
                }
            }
        }, continuation);
    }

    /**
     * Builds an IN list with one placeholder per element and matches on bu, not id. For example,
     * ["a","b"] gives "select * from LocationsData where bu IN (?,?)" with "a" bound at 1 and "b"
     * at 2. An empty list appends no placeholders and leaves "IN ()".
     */
    @Override
    public Object getLocationsByIds(List<String> list, Continuation<? super List<LocationsData>> continuation) {
        StringBuilder stringBuilder = StringUtil.newStringBuilder();
        stringBuilder.append("select ");
        stringBuilder.append("*");
        stringBuilder.append(" from LocationsData where bu IN (");
        int _inputSize = list.size();
        StringUtil.appendPlaceholders(stringBuilder, _inputSize);
        stringBuilder.append(")");
        // The argument count equals the list size because the query has no other parameters.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(stringBuilder.toString(), _inputSize + 0);
        // SQLite argument indices start at 1.
        int _argIndex = 1;
        for (String _item : list) {
            // A null element is bound as NULL. Since bu = NULL is never true in SQL, such an
            // element matches no row.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // All binding is done on the calling thread before this point, so later changes to the
        // list do not alter the query.
        return CoroutinesRoom.execute(this.__db, false, new Callable<List<LocationsData>>() {
            @Override
            public List<LocationsData> call() throws Exception {
                Cursor _cursor = DBUtil.query(LocationDaoImpl.this.__db, _statement, false, null);
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfBu = CursorUtil.getColumnIndexOrThrow(_cursor, "bu");
                    int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
                    int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
                    int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
                    int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "offset");
                    List<LocationsData> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        String _tmpId = _cursor.getString(_cursorIndexOfId);
                        String _tmpBu = _cursor.getString(_cursorIndexOfBu);
                        String _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        String _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
                        double _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
                        double _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
                        int _tmpOffset = _cursor.getInt(_cursorIndexOfOffset);
                        LocationsData _item_1 = new LocationsData(_tmpId, _tmpBu, _tmpTitle, _tmpAddress, _tmpLat, _tmpLng, _tmpOffset);
                        _result.add(_item_1);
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
    public Object replaceLocations(final ArrayList<LocationsData> arrayList, Continuation<? super Unit> continuation) {
        // Deletes all stored rows, then inserts the list with the same adapter as insertLocations,
        // all in one transaction.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                SupportSQLiteStatement _stmt = LocationDaoImpl.this.__preparedStmtOfClearLocations.acquire();
                LocationDaoImpl.this.__db.beginTransaction();
                try {
                    // The delete runs first; if the insert then fails, the whole transaction rolls
                    // back and the old rows come back.
                    _stmt.executeUpdateDelete();
                    LocationDaoImpl.this.__insertionAdapterOfLocationsData.insert(arrayList);
                    LocationDaoImpl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    LocationDaoImpl.this.__db.endTransaction();
                    LocationDaoImpl.this.__preparedStmtOfClearLocations.release(_stmt);
                }
            }
        }, continuation);
    }
}
