/*
 * Room data access for the ScanHistoryBean table, where each row flattens a history entry and its
 * optional Course and Document into 25 columns. insert binds the entry's own fields, then ten
 * Course columns and ten Document columns, writing NULL into every column of a missing part;
 * getAll reverses this by treating a part whose columns are all NULL as absent. Rows are deleted
 * by scanHistoryKey, by flag and userId patterns, or all at once. Every write runs in a
 * transaction that commits only if its statement completes, while getAll reads without one.
 */
package com.brireno.oneapp.db;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brireno.oneapp.net.data.Course;
import com.brireno.oneapp.net.data.Document;
import com.brireno.oneapp.net.data.ScanHistoryBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class ScanHistoryDaoImpl implements ScanHistoryDao {
    private final RoomDatabase database;
    /**
     * Deletes one row chosen only by scanHistoryKey; the rest of the bean is ignored.
     */
    private final EntityDeletionOrUpdateAdapter<ScanHistoryBean> deleteAdapter;
    /**
     * Reusable statement that empties the whole table.
     */
    private final SharedSQLiteStatement deleteAllSearchStatement;
    /**
     * Reusable statement that deletes rows whose flag and userId match LIKE patterns.
     */
    private final SharedSQLiteStatement deleteByFlagAndUserStatement;
    /**
     * Writes all 25 columns with INSERT OR REPLACE.
     */
    private final EntityInsertionAdapter<ScanHistoryBean> insertAdapter;

    /**
     * Each adapter and shared statement is built once here and reused by the methods below.
     */
    public ScanHistoryDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<ScanHistoryBean>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, ScanHistoryBean scanHistoryBean) {
                // Slots 1 to 5 hold the entry's own fields; their order must match the column list
                // in createQuery.
                statement.bindLong(1, scanHistoryBean.getType());
                statement.bindLong(2, scanHistoryBean.getRefreshTime());
                if (scanHistoryBean.getUserId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, scanHistoryBean.getUserId());
                }
                if (scanHistoryBean.getFlag() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, scanHistoryBean.getFlag());
                }
                // Slot 5 goes through nullif in the SQL, so a scanHistoryKey of 0 is stored as
                // NULL and any other value as given, for example 12 stays 12.
                statement.bindLong(5, scanHistoryBean.getScanHistoryKey());
                Course course = scanHistoryBean.getCourse();
                // Slots 6 to 15 belong to the Course. courseKey is bound with bindLong whenever
                // the Course exists, so a stored Course always leaves a non-NULL courseKey column.
                if (course != null) {
                    if (course.getId() == null) {
                        statement.bindNull(6);
                    } else {
                        statement.bindString(6, course.getId());
                    }
                    if (course.getTitle() == null) {
                        statement.bindNull(7);
                    } else {
                        statement.bindString(7, course.getTitle());
                    }
                    if (course.getPhotoUrl() == null) {
                        statement.bindNull(8);
                    } else {
                        statement.bindString(8, course.getPhotoUrl());
                    }
                    if (course.getUploadDate() == null) {
                        statement.bindNull(9);
                    } else {
                        statement.bindString(9, course.getUploadDate());
                    }
                    if (course.getUploadUserName() == null) {
                        statement.bindNull(10);
                    } else {
                        statement.bindString(10, course.getUploadUserName());
                    }
                    if (course.getFileType() == null) {
                        statement.bindNull(11);
                    } else {
                        statement.bindString(11, course.getFileType());
                    }
                    if (course.getH5Type() == null) {
                        statement.bindNull(12);
                    } else {
                        statement.bindString(12, course.getH5Type());
                    }
                    if (course.getKnowledgeUrl() == null) {
                        statement.bindNull(13);
                    } else {
                        statement.bindString(13, course.getKnowledgeUrl());
                    }
                    if (course.getKnowledgeType() == null) {
                        statement.bindNull(14);
                    } else {
                        statement.bindString(14, course.getKnowledgeType());
                    }
                    statement.bindLong(15, course.getCourseKey());
                } else {
                    // A missing Course writes NULL into all ten of its slots, the pattern getAll
                    // checks for to return a null course.
                    statement.bindNull(6);
                    statement.bindNull(7);
                    statement.bindNull(8);
                    statement.bindNull(9);
                    statement.bindNull(10);
                    statement.bindNull(11);
                    statement.bindNull(12);
                    statement.bindNull(13);
                    statement.bindNull(14);
                    statement.bindNull(15);
                }
                // Slots 16 to 25 belong to the Document and follow the same rule: each text field
                // binds NULL when null, and documentKey is always bound when the Document exists.
                Document document = scanHistoryBean.getDocument();
                if (document != null) {
                    if (document.getDocCreator() == null) {
                        statement.bindNull(16);
                    } else {
                        statement.bindString(16, document.getDocCreator());
                    }
                    if (document.getDocScore() == null) {
                        statement.bindNull(17);
                    } else {
                        statement.bindString(17, document.getDocScore());
                    }
                    if (document.getDocEvalCount() == null) {
                        statement.bindNull(18);
                    } else {
                        statement.bindString(18, document.getDocEvalCount());
                    }
                    if (document.getDocSubject() == null) {
                        statement.bindNull(19);
                    } else {
                        statement.bindString(19, document.getDocSubject());
                    }
                    if (document.getDocCategory() == null) {
                        statement.bindNull(20);
                    } else {
                        statement.bindString(20, document.getDocCategory());
                    }
                    if (document.getDocPublishTime() == null) {
                        statement.bindNull(21);
                    } else {
                        statement.bindString(21, document.getDocPublishTime());
                    }
                    if (document.getViewUrl() == null) {
                        statement.bindNull(22);
                    } else {
                        statement.bindString(22, document.getViewUrl());
                    }
                    if (document.getDocReadCount() == null) {
                        statement.bindNull(23);
                    } else {
                        statement.bindString(23, document.getDocReadCount());
                    }
                    if (document.getDocIntrCount() == null) {
                        statement.bindNull(24);
                    } else {
                        statement.bindString(24, document.getDocIntrCount());
                    }
                    statement.bindLong(25, document.getDocumentKey());
                } else {
                    // Without a Document all ten slots are NULL, so the row reads back with a null
                    // document.
                    statement.bindNull(16);
                    statement.bindNull(17);
                    statement.bindNull(18);
                    statement.bindNull(19);
                    statement.bindNull(20);
                    statement.bindNull(21);
                    statement.bindNull(22);
                    statement.bindNull(23);
                    statement.bindNull(24);
                    statement.bindNull(25);
                }
            }

            @Override
            public String createQuery() {
                // OR REPLACE removes a conflicting row before inserting, so re-inserting an entry
                // whose key is already stored overwrites that row instead of failing.
                return "INSERT OR REPLACE INTO `ScanHistoryBean` (`type`,`refreshTime`,`userId`,`flag`,`scanHistoryKey`,`id`,`title`,`photoUrl`,`uploadDate`,`uploadUserName`,`fileType`,`h5Type`,`knowledgeUrl`,`knowledgeType`,`courseKey`,`docCreator`,`docScore`,`docEvalCount`,`docSubject`,`docCategory`,`docPublishTime`,`viewUrl`,`docReadCount`,`docIntrCount`,`documentKey`) VALUES (?,?,?,?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<ScanHistoryBean>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, ScanHistoryBean scanHistoryBean) {
                // Only the key is bound; if no row has it, the delete changes nothing and still
                // commits.
                statement.bindLong(1, scanHistoryBean.getScanHistoryKey());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `ScanHistoryBean` WHERE `scanHistoryKey` = ?";
            }
        };
        this.deleteByFlagAndUserStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // LIKE compares patterns, so % and _ in either argument act as wildcards and ASCII
                // letters match regardless of case; a NULL argument makes the condition NULL and
                // deletes nothing.
                return "DELETE  FROM ScanHistoryBean WHERE flag LIKE ? AND userId LIKE ?";
            }
        };
        this.deleteAllSearchStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // No WHERE clause, so every row for every user is removed.
                return "Delete FROM ScanHistoryBean";
            }
        };
    }

    @Override
    public Object delete(final ScanHistoryBean scanHistoryBean, Continuation<? super Unit> continuation) {
        // true asks CoroutinesRoom to run this write on its transaction dispatcher.
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                ScanHistoryDaoImpl.this.database.beginTransaction();
                try {
                    // handle binds the bean's scanHistoryKey and runs the DELETE; an exception
                    // skips setTransactionSuccessful so endTransaction rolls back.
                    ScanHistoryDaoImpl.this.deleteAdapter.handle(scanHistoryBean);
                    ScanHistoryDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    ScanHistoryDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object insert(final ScanHistoryBean scanHistoryBean, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                ScanHistoryDaoImpl.this.database.beginTransaction();
                try {
                    // The adapter binds all 25 slots, so a bean's Course and Document are stored
                    // in the same row as its own fields.
                    ScanHistoryDaoImpl.this.insertAdapter.insert(scanHistoryBean);
                    ScanHistoryDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    ScanHistoryDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteByKeys(final String userId, final String flag, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The statement is acquired before binding and released in finally after
                // endTransaction, so it returns for reuse even if the delete throws.
                SupportSQLiteStatement statement = ScanHistoryDaoImpl.this.deleteByFlagAndUserStatement.acquire();
                // The SQL names flag first and userId second, so bindings follow that order rather
                // than the method's parameter order: deleteByKeys("u1", "f1") binds "f1" to slot 1
                // and "u1" to slot 2.
                if (flag == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, flag);
                }
                if (userId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, userId);
                }
                // Binding happens before beginTransaction; only executeUpdateDelete runs inside
                // it.
                ScanHistoryDaoImpl.this.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    ScanHistoryDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    ScanHistoryDaoImpl.this.database.endTransaction();
                    ScanHistoryDaoImpl.this.deleteByFlagAndUserStatement.release(statement);
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteAll(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Same acquire, run and release order as deleteByKeys, with nothing to bind.
                SupportSQLiteStatement statement = ScanHistoryDaoImpl.this.deleteAllSearchStatement.acquire();
                ScanHistoryDaoImpl.this.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    ScanHistoryDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    ScanHistoryDaoImpl.this.database.endTransaction();
                    ScanHistoryDaoImpl.this.deleteAllSearchStatement.release(statement);
                }
            }
        }, continuation);
    }

    @Override
    public Object getAll(String userId, Continuation<? super List<ScanHistoryBean>> continuation) {
        // userId is matched with LIKE, so % and _ act as wildcards; results are newest first by
        // refreshTime and capped at 100, so the 101st-newest entry and older ones are never
        // returned.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM ScanHistoryBean WHERE userId LIKE ? ORDER BY refreshTime DESC LIMIT 100", 1);
        // A null userId binds NULL, and LIKE NULL matches no row, so the list comes back empty.
        if (userId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, userId);
        }
        // false runs the read without a wrapping transaction.
        return CoroutinesRoom.execute(this.database, false, new Callable<List<ScanHistoryBean>>() {
            @Override
            public List<ScanHistoryBean> call() throws Exception {
                Cursor cursor = DBUtil.query(ScanHistoryDaoImpl.this.database, query, false, null);
                try {
                    // Indexes are resolved by column name once, before the loop, and a missing
                    // column throws here; the Course columns id and title carry no prefix and are
                    // looked up under those plain names.
                    int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                    int refreshTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "refreshTime");
                    int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
                    int flagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "flag");
                    int scanHistoryKeyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "scanHistoryKey");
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
                    int docCreatorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "docCreator");
                    int docScoreIndex = CursorUtil.getColumnIndexOrThrow(cursor, "docScore");
                    int docEvalCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "docEvalCount");
                    int docSubjectIndex = CursorUtil.getColumnIndexOrThrow(cursor, "docSubject");
                    int docCategoryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "docCategory");
                    int docPublishTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "docPublishTime");
                    int viewUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "viewUrl");
                    int docReadCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "docReadCount");
                    int docIntrCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "docIntrCount");
                    int documentKeyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "documentKey");
                    // An empty result gives an empty list, never null.
                    List<ScanHistoryBean> list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        int type = cursor.getInt(typeIndex);
                        long refreshTime = cursor.getLong(refreshTimeIndex);
                        String rowUserId = cursor.getString(userIdIndex);
                        String flag = cursor.getString(flagIndex);
                        int scanHistoryKey = cursor.getInt(scanHistoryKeyIndex);
                        // The embedded course is absent when all of its columns are null
                        Course course;
                        // Because insert always binds courseKey for an existing Course, a row
                        // stored with a Course whose text fields are all null still fails this
                        // check and gets a Course back with null strings.
                        if (cursor.isNull(idIndex) && cursor.isNull(titleIndex) && cursor.isNull(photoUrlIndex) && cursor.isNull(uploadDateIndex) && cursor.isNull(uploadUserNameIndex) && cursor.isNull(fileTypeIndex) && cursor.isNull(h5TypeIndex) && cursor.isNull(knowledgeUrlIndex) && cursor.isNull(knowledgeTypeIndex) && cursor.isNull(courseKeyIndex)) {
                            course = null;
                        } else {
                            // Arguments follow the Course constructor's order, matching slots 6 to
                            // 15 of insert.
                            course = new Course(cursor.getString(idIndex), cursor.getString(titleIndex), cursor.getString(photoUrlIndex), cursor.getString(uploadDateIndex), cursor.getString(uploadUserNameIndex), cursor.getString(fileTypeIndex), cursor.getString(h5TypeIndex), cursor.getString(knowledgeUrlIndex), cursor.getString(knowledgeTypeIndex), cursor.getInt(courseKeyIndex));
                        }
                        // The embedded document is absent when all of its columns are null
                        Document document;
                        // Mirrors the course check over the ten document columns, where
                        // documentKey plays the role courseKey plays above.
                        if (cursor.isNull(docCreatorIndex) && cursor.isNull(docScoreIndex) && cursor.isNull(docEvalCountIndex) && cursor.isNull(docSubjectIndex) && cursor.isNull(docCategoryIndex) && cursor.isNull(docPublishTimeIndex) && cursor.isNull(viewUrlIndex) && cursor.isNull(docReadCountIndex) && cursor.isNull(docIntrCountIndex) && cursor.isNull(documentKeyIndex)) {
                            document = null;
                        } else {
                            String docCreator = cursor.getString(docCreatorIndex);
                            String docScore = cursor.getString(docScoreIndex);
                            String docEvalCount = cursor.getString(docEvalCountIndex);
                            String docSubject = cursor.getString(docSubjectIndex);
                            String docCategory = cursor.getString(docCategoryIndex);
                            String docPublishTime = cursor.getString(docPublishTimeIndex);
                            String viewUrl = cursor.getString(viewUrlIndex);
                            String docReadCount = cursor.getString(docReadCountIndex);
                            String docIntrCount = cursor.getString(docIntrCountIndex);
                            // documentKey is passed last, matching slot 25 of insert.
                            document = new Document(docCreator, docScore, docEvalCount, docSubject, docCategory, docPublishTime, viewUrl, docReadCount, docIntrCount, cursor.getInt(documentKeyIndex));
                        }
                        // The row's own key is passed after the two optional parts, in the
                        // ScanHistoryBean constructor's parameter order.
                        list.add(new ScanHistoryBean(type, refreshTime, rowUserId, flag, course, document, scanHistoryKey));
                    }
                    return list;
                } finally {
                    cursor.close();
                    // Releasing in finally returns the pooled query after the cursor closes,
                    // including when row mapping throws.
                    query.release();
                }
            }
        }, continuation);
    }
}
