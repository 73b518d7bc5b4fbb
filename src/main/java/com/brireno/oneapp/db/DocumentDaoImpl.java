/*
 * Maps Document rows between the Document table and the Document class. insertAll binds ten values
 * into a shared INSERT OR REPLACE statement, getAll rebuilds each Document from a row, and
 * deleteAll empties the table. Scores and counts are kept as text in both directions, so no number
 * parsing happens here. Each call hands its result through the given Continuation, and bind
 * positions, the createQuery column list and the getAll constructor order must stay in step, since
 * only position links them.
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

import com.brireno.oneapp.net.data.Document;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Suspending DAO for Document. Reads run without a transaction, and inserts and deletes run inside
 * one on Room's transaction executor.
 */
public final class DocumentDaoImpl implements DocumentDao {
    private final RoomDatabase database;
    /**
     * Compiled once; every document in a list is bound into the same statement and run in turn.
     */
    private final EntityInsertionAdapter<Document> insertAdapter;
    private final SharedSQLiteStatement deleteAllStatement;

    public DocumentDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<Document>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Document document) {
                // docCreator, docSubject and viewUrl are bound without a null check, so a Document
                // must have non-null values for them, because bindString rejects null.
                statement.bindString(1, document.getDocCreator());
                // Score and the counts are optional text; a missing one is stored as SQL NULL and
                // read back as null.
                if (document.getDocScore() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, document.getDocScore());
                }
                if (document.getDocEvalCount() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, document.getDocEvalCount());
                }
                // docSubject takes position 4, between the evaluation count and the category, as
                // in the column list below.
                statement.bindString(4, document.getDocSubject());
                if (document.getDocCategory() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, document.getDocCategory());
                }
                // A missing publish time stays NULL rather than an empty string, so readers can
                // tell absent from blank.
                if (document.getDocPublishTime() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, document.getDocPublishTime());
                }
                statement.bindString(7, document.getViewUrl());
                if (document.getDocReadCount() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, document.getDocReadCount());
                }
                if (document.getDocIntrCount() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, document.getDocIntrCount());
                }
                // documentKey feeds nullif at position 10: 0 inserts a fresh row, while e.g. 12
                // replaces the stored row keyed 12.
                statement.bindLong(10, document.getDocumentKey());
            }

            @Override
            public String createQuery() {
                // nullif maps a documentKey of 0 to NULL, so SQLite assigns a new key.
                return "INSERT OR REPLACE INTO `Document` (`docCreator`,`docScore`,`docEvalCount`,`docSubject`,`docCategory`,`docPublishTime`,`viewUrl`,`docReadCount`,`docIntrCount`,`documentKey`) VALUES (?,?,?,?,?,?,?,?,?,nullif(?, 0))";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Unconditional, so every cached document is removed in one statement.
                return "DELETE FROM Document";
            }
        };
    }

    @Override
    public Object getAll(Continuation<? super List<Document>> continuation) {
        // Unordered select; rows come back in the order SQLite returns them.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Document", 0);
        // false: the read runs without a transaction, and the query is released only in the
        // finally below.
        return CoroutinesRoom.execute(this.database, false, new Callable<List<Document>>() {
            @Override
            public List<Document> call() throws Exception {
                Cursor cursor = DBUtil.query(DocumentDaoImpl.this.database, query, false, null);
                try {
                    // Columns are found by name, so the table's column order need not match the
                    // bind positions; a missing column throws before any row is read.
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
                    List<Document> list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // Arguments follow the insert's column order, with documentKey read as an
                        // int.
                        list.add(new Document(cursor.getString(docCreatorIndex), cursor.getString(docScoreIndex), cursor.getString(docEvalCountIndex), cursor.getString(docSubjectIndex), cursor.getString(docCategoryIndex), cursor.getString(docPublishTimeIndex), cursor.getString(viewUrlIndex), cursor.getString(docReadCountIndex), cursor.getString(docIntrCountIndex), cursor.getInt(documentKeyIndex)));
                    }
                    // An empty table gives an empty list, not null.
                    return list;
                } finally {
                    // The cursor and the pooled query are freed even when reading a row throws.
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object insertAll(final List<Document> documents, Continuation<? super Unit> continuation) {
        // The whole list goes in one transaction; a row with an existing documentKey is replaced.
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Any failing row skips setTransactionSuccessful, so endTransaction rolls back
                // every row of the list.
                DocumentDaoImpl.this.database.beginTransaction();
                try {
                    // One run of the statement per document in list order; a repeated documentKey
                    // later in the list overwrites the earlier row, and an empty list commits
                    // nothing.
                    DocumentDaoImpl.this.insertAdapter.insert(documents);
                    DocumentDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    DocumentDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteAll(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Taken before the transaction and given back in the finally, so the shared
                // statement is reusable after a failed delete too.
                SupportSQLiteStatement statement = DocumentDaoImpl.this.deleteAllStatement.acquire();
                DocumentDaoImpl.this.database.beginTransaction();
                try {
                    // The number of deleted rows is dropped; deleteAll reports completion only.
                    statement.executeUpdateDelete();
                    DocumentDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    DocumentDaoImpl.this.database.endTransaction();
                    DocumentDaoImpl.this.deleteAllStatement.release(statement);
                }
            }
        }, continuation);
    }
}
