/*
 * Maps Course rows between the Course table and the Course class. insertAll binds ten values into
 * a shared INSERT OR REPLACE statement, getAll reads every row back by column name, and deleteAll
 * empties the table. Each operation hands its result back through the given Continuation, so a
 * Kotlin caller suspends until the database work is done. The bind positions, the column list in
 * createQuery and the constructor order in getAll are matched only by position, so they must
 * change together.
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

import com.brireno.oneapp.net.data.Course;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Suspending DAO for Course. Reads run without a transaction, and inserts and deletes run inside one
 * on Room's transaction executor.
 */
public final class CourseDaoImpl implements CourseDao {
    private final RoomDatabase database;
    /**
     * Compiled once and reused; each course is bound into the shared statement and run in turn.
     */
    private final EntityInsertionAdapter<Course> insertAdapter;
    private final SharedSQLiteStatement deleteAllStatement;

    public CourseDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<Course>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Course course) {
                // id, title and photoUrl are bound directly, so a Course must have non-null values
                // for them, because bindString rejects null.
                statement.bindString(1, course.getId());
                statement.bindString(2, course.getTitle());
                statement.bindString(3, course.getPhotoUrl());
                // Positions 4 to 9 may be absent; they bind SQL NULL, and getAll reads them back
                // as null.
                if (course.getUploadDate() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, course.getUploadDate());
                }
                if (course.getUploadUserName() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, course.getUploadUserName());
                }
                if (course.getFileType() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, course.getFileType());
                }
                if (course.getH5Type() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, course.getH5Type());
                }
                if (course.getKnowledgeUrl() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, course.getKnowledgeUrl());
                }
                if (course.getKnowledgeType() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, course.getKnowledgeType());
                }
                // courseKey fills position 10, the nullif argument: 0 adds a row, and e.g. 5
                // replaces the row already keyed 5.
                statement.bindLong(10, course.getCourseKey());
            }

            @Override
            public String createQuery() {
                // nullif maps a courseKey of 0 to NULL, so SQLite assigns a new key.
                return "INSERT OR REPLACE INTO `Course` (`id`,`title`,`photoUrl`,`uploadDate`,`uploadUserName`,`fileType`,`h5Type`,`knowledgeUrl`,`knowledgeType`,`courseKey`) VALUES (?,?,?,?,?,?,?,?,?,nullif(?, 0))";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Removes every course; the statement is compiled once and shared across calls.
                return "DELETE FROM Course";
            }
        };
    }

    @Override
    public Object getAll(Continuation<? super List<Course>> continuation) {
        // No ORDER BY, so the list follows whatever order SQLite returns the rows in.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Course", 0);
        // false: no transaction for the read; the query acquired above is released only in the
        // finally below.
        return CoroutinesRoom.execute(this.database, false, new Callable<List<Course>>() {
            @Override
            public List<Course> call() throws Exception {
                Cursor cursor = DBUtil.query(CourseDaoImpl.this.database, query, false, null);
                try {
                    // Indexes are looked up by name, so the table's column order need not match
                    // the bind positions.
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                    int photoUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "photoUrl");
                    int uploadDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uploadDate");
                    int uploadUserNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uploadUserName");
                    int fileTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileType");
                    int h5TypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "h5Type");
                    int knowledgeUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "knowledgeUrl");
                    int knowledgeTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "knowledgeType");
                    int courseKeyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "courseKey");
                    List<Course> list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // Arguments follow the insert's column order; courseKey is read as an int.
                        list.add(new Course(cursor.getString(idIndex), cursor.getString(titleIndex), cursor.getString(photoUrlIndex), cursor.getString(uploadDateIndex), cursor.getString(uploadUserNameIndex), cursor.getString(fileTypeIndex), cursor.getString(h5TypeIndex), cursor.getString(knowledgeUrlIndex), cursor.getString(knowledgeTypeIndex), cursor.getInt(courseKeyIndex)));
                    }
                    // An empty table gives an empty list, not null.
                    return list;
                } finally {
                    // The cursor is closed and the query released even if a column lookup throws.
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object insertAll(final List<Course> courses, Continuation<? super Unit> continuation) {
        // The whole list goes in one transaction; a row with an existing courseKey is replaced.
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // If any row fails, setTransactionSuccessful is skipped and endTransaction rolls
                // back the whole list, so none of it stays.
                CourseDaoImpl.this.database.beginTransaction();
                try {
                    // Runs the shared statement once per course in list order, so a later course
                    // with the same courseKey overwrites an earlier one; an empty list commits
                    // nothing.
                    CourseDaoImpl.this.insertAdapter.insert(courses);
                    CourseDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    CourseDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteAll(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Acquired before beginTransaction and released after endTransaction, so the
                // shared statement returns for reuse whether the delete succeeds or throws.
                SupportSQLiteStatement statement = CourseDaoImpl.this.deleteAllStatement.acquire();
                CourseDaoImpl.this.database.beginTransaction();
                try {
                    // The count of removed rows is not used; deleteAll only signals completion.
                    statement.executeUpdateDelete();
                    CourseDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    CourseDaoImpl.this.database.endTransaction();
                    CourseDaoImpl.this.deleteAllStatement.release(statement);
                }
            }
        }, continuation);
    }
}
