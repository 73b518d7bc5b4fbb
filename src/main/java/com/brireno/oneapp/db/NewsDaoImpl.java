/*
 * Implements ClearableDao for the News table. deleteAll empties the table inside a transaction run
 * through CoroutinesRoom.execute, acquiring and releasing a shared DELETE statement around each
 * call. The constructor also builds an insertion statement for the full News column set. It maps
 * each nullable field to SQL NULL, istop to 1 or 0, and a key of 0 to NULL.
 */
package com.brireno.oneapp.db;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.CoroutinesRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brireno.oneapp.net.data.News;

import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class NewsDaoImpl implements ClearableDao {
    private final RoomDatabase database;
    private final SharedSQLiteStatement deleteAllStatement;

    public NewsDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        // The insertion adapter is created but never kept or used
        new EntityInsertionAdapter<News>(roomDatabase) {
            @Override // androidx.room.EntityInsertionAdapter
            public void bind(SupportSQLiteStatement supportSQLiteStatement, News news) {
                if (news.getPublishTime() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, news.getPublishTime());
                }
                if (news.getLastModifiedTime() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, news.getLastModifiedTime());
                }
                if (news.getSubject() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, news.getSubject());
                }
                if (news.getImportance() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    // importance is an Integer unboxed with intValue and stored as an integer
                    // column value.
                    supportSQLiteStatement.bindLong(4, news.getImportance().intValue());
                }
                if (news.getAuthor() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, news.getAuthor());
                }
                if (news.getLink() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, news.getLink());
                }
                if (news.getDept() == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, news.getDept());
                }
                if (news.getAuthorid() == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, news.getAuthorid());
                }
                if (news.getReadCount() == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindString(9, news.getReadCount());
                }
                if (news.getImglink() == null) {
                    supportSQLiteStatement.bindNull(10);
                } else {
                    supportSQLiteStatement.bindString(10, news.getImglink());
                }
                // The Boolean istop becomes 1 for true and 0 for false. A null istop leaves num
                // null and binds NULL, so the column keeps three states.
                Integer num = null;
                if (news.getIstop() != null) {
                    num = Integer.valueOf(news.getIstop().booleanValue() ? 1 : 0);
                }
                if (num == null) {
                    supportSQLiteStatement.bindNull(11);
                } else {
                    supportSQLiteStatement.bindLong(11, num.intValue());
                }
                if (news.getId() == null) {
                    supportSQLiteStatement.bindNull(12);
                } else {
                    supportSQLiteStatement.bindString(12, news.getId());
                }
                if (news.getDesc() == null) {
                    supportSQLiteStatement.bindNull(13);
                } else {
                    supportSQLiteStatement.bindString(13, news.getDesc());
                }
                // key is a primitive bound without a null check. In nullif(?, 0), a key of 0
                // becomes NULL so SQLite assigns a new key.
                supportSQLiteStatement.bindLong(14, news.getKey());
            }

            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // Under OR ABORT, a key that already exists raises a constraint error instead of
                // replacing the stored row.
                return "INSERT OR ABORT INTO `News` (`publishTime`,`lastModifiedTime`,`subject`,`importance`,`author`,`link`,`dept`,`authorid`,`readCount`,`imglink`,`istop`,`id`,`desc`,`key`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM News";
            }
        };
    }

    @Override
    public Object deleteAll(Continuation<? super Unit> continuation) {
        // true marks this as a write for Room. The Continuation resumes once the delete has
        // finished or thrown.
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                // The statement is acquired outside the transaction and released in finally after
                // endTransaction, so it is returned on every path.
                SupportSQLiteStatement acquire = NewsDaoImpl.this.deleteAllStatement.acquire();
                NewsDaoImpl.this.database.beginTransaction();
                try {
                    // Removes every row. On an empty table it affects zero rows and still commits.
                    acquire.executeUpdateDelete();
                    NewsDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    NewsDaoImpl.this.database.endTransaction();
                    NewsDaoImpl.this.deleteAllStatement.release(acquire);
                }
            }
        }, continuation);
    }
}
