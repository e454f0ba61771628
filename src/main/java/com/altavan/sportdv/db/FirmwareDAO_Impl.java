/*
 * Implements the firmware-version DAO on Room for the t_firmware_version table. Writes go through
 * prebuilt adapters or a shared statement, each wrapped in begin, mark-successful and end, so a
 * failure rolls the write back; the insertion and deletion adapters are also reached by the
 * transaction callables through static accessors. get runs a blocking query on the caller's
 * thread, while observeByModel wraps the same SELECT in an RxRoom Observable that re-runs on each
 * change to the table. The three write statements are built once in the constructor and shared by
 * every call on this instance.
 */
package com.altavan.sportdv.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.altavan.sportdv.db.entity.FirmwareVersionBean;

import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.Callable;

public final class FirmwareDAO_Impl implements FirmwareDAO {
    /**
     * Owns the connection for every query and transaction below; the constructor passes it to each
     * adapter.
     */
    public final RoomDatabase database;

    /**
     * Binds a record's eight fields in column order and runs the upsert statement.
     */
    public final EntityInsertionAdapter<FirmwareVersionBean> insertionAdapter;

    /**
     * Deletes by the model column only; the record's other fields are ignored.
     */
    public final EntityDeletionOrUpdateAdapter<FirmwareVersionBean> deletionAdapter;

    /**
     * Pooled compiled statement that empties the table; each acquire must be paired with a
     * release.
     */
    public final SharedSQLiteStatement clearAllStatement;

    /**
     * Builds the three write statements once; each is reused by every later call on this instance.
     */
    public FirmwareDAO_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<FirmwareVersionBean>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE means an insert that clashes with an existing row's unique key
                // replaces that row instead of failing.
                return "INSERT OR REPLACE INTO `t_firmware_version` (`model`,`version_name`,`src`,`md5check`,`modify_date`,`fileSize`,`otaLog`,`min_version_name`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FirmwareVersionBean value) {
                // Parameter positions 1 to 8 follow the column list above; each null field is
                // bound as SQL NULL because bindString needs a non-null value.
                if (value.getModel() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getModel());
                }
                if (value.getVersion_name() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getVersion_name());
                }
                if (value.getSrc() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getSrc());
                }
                if (value.getMd5check() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getMd5check());
                }
                if (value.getModify_date() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getModify_date());
                }
                if (value.getFileSize() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getFileSize());
                }
                if (value.getOtaLog() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getOtaLog());
                }
                if (value.getMin_version_name() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getMin_version_name());
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<FirmwareVersionBean>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `t_firmware_version` WHERE `model` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FirmwareVersionBean value) {
                // A record whose model is null binds NULL, and model = NULL never matches in SQL,
                // so nothing is deleted.
                if (value.getModel() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getModel());
                }
            }
        };
        this.clearAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // No WHERE clause, so every row is removed.
                return "DELETE  FROM t_firmware_version ";
            }
        };
    }

    // Accessors used by the transaction callables.
    public static RoomDatabase getDatabase(FirmwareDAO_Impl impl) {
        return impl.database;
    }

    public static EntityDeletionOrUpdateAdapter<FirmwareVersionBean> getDeletionAdapter(FirmwareDAO_Impl impl) {
        return impl.deletionAdapter;
    }

    public static EntityInsertionAdapter<FirmwareVersionBean> getInsertionAdapter(FirmwareDAO_Impl impl) {
        return impl.insertionAdapter;
    }

    @Override
    public void insertAll(List<FirmwareVersionBean> bean) {
        // Fails fast when called from a context tied to a suspending Room transaction that this
        // thread is not inside.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // The whole list goes in one transaction, so either every record is stored or, if one
            // insert throws, none are; an empty list commits nothing.
            insertionAdapter.insert(bean);
            // Must come after the last insert; endTransaction commits only if this line was
            // reached.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public Observable<FirmwareVersionBean> observeByModel(String model) {
        final String _sql = "SELECT * FROM t_firmware_version  where model = ?";
        // Acquires a pooled query with one argument slot; it stays bound for the Observable's
        // whole life and is released only in the callable's finalize.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null model binds NULL, and model = NULL is never true in SQL, so no row is found.
        if (model == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, model);
        }
        // false marks the query as not run inside a transaction, and naming t_firmware_version
        // makes RxRoom re-run the callable after each write to that table. RxJava 2 items cannot
        // be null and RxRoom drops a null result, so nothing is emitted while no row matches.
        return RxRoom.createObservable(database, false, new String[] {"t_firmware_version"}, new Callable<FirmwareVersionBean>() {
            @Override
            public FirmwareVersionBean call() {
                // Each emission re-runs the same bound statement, which is why it is not released
                // here.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
                    final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "version_name");
                    final int _cursorIndexOfSrc = CursorUtil.getColumnIndexOrThrow(_cursor, "src");
                    final int _cursorIndexOfMd5check = CursorUtil.getColumnIndexOrThrow(_cursor, "md5check");
                    final int _cursorIndexOfModifyDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_date");
                    final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
                    final int _cursorIndexOfOtaLog = CursorUtil.getColumnIndexOrThrow(_cursor, "otaLog");
                    final int _cursorIndexOfMinVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "min_version_name");
                    final FirmwareVersionBean _result;
                    // Only the first row is read; if more rows share the model, the rest are
                    // ignored.
                    if(_cursor.moveToFirst()) {
                        _result = new FirmwareVersionBean();
                        final String _tmpModel;
                        _tmpModel = _cursor.getString(_cursorIndexOfModel);
                        _result.setModel(_tmpModel);
                        final String _tmpVersion_name;
                        _tmpVersion_name = _cursor.getString(_cursorIndexOfVersionName);
                        _result.setVersion_name(_tmpVersion_name);
                        final String _tmpSrc;
                        _tmpSrc = _cursor.getString(_cursorIndexOfSrc);
                        _result.setSrc(_tmpSrc);
                        final String _tmpMd5check;
                        _tmpMd5check = _cursor.getString(_cursorIndexOfMd5check);
                        _result.setMd5check(_tmpMd5check);
                        final String _tmpModify_date;
                        _tmpModify_date = _cursor.getString(_cursorIndexOfModifyDate);
                        _result.setModify_date(_tmpModify_date);
                        final String _tmpFileSize;
                        _tmpFileSize = _cursor.getString(_cursorIndexOfFileSize);
                        _result.setFileSize(_tmpFileSize);
                        final String _tmpOtaLog;
                        _tmpOtaLog = _cursor.getString(_cursorIndexOfOtaLog);
                        _result.setOtaLog(_tmpOtaLog);
                        final String _tmpMin_version_name;
                        _tmpMin_version_name = _cursor.getString(_cursorIndexOfMinVersionName);
                        _result.setMin_version_name(_tmpMin_version_name);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public void clearAll() {
        database.assertNotSuspendingTransaction();
        // Acquired before the transaction and released in finally after it ends, so the pooled
        // statement is returned even when the delete throws.
        final SupportSQLiteStatement _stmt = clearAllStatement.acquire();
        database.beginTransaction();
        try {
            // The deleted row count is returned but not used.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            clearAllStatement.release(_stmt);
        }
    }

    @Override
    public FirmwareVersionBean get(String model) {
        // Same SELECT as observeByModel, run once, so the result reflects the table only at call
        // time.
        final String _sql = "SELECT * FROM t_firmware_version  where model = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (model == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, model);
        }
        // Checked after binding and before the query; the cursor is read on the calling thread,
        // which blocks until the row is built.
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
            final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "version_name");
            final int _cursorIndexOfSrc = CursorUtil.getColumnIndexOrThrow(_cursor, "src");
            final int _cursorIndexOfMd5check = CursorUtil.getColumnIndexOrThrow(_cursor, "md5check");
            final int _cursorIndexOfModifyDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_date");
            final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
            final int _cursorIndexOfOtaLog = CursorUtil.getColumnIndexOrThrow(_cursor, "otaLog");
            final int _cursorIndexOfMinVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "min_version_name");
            final FirmwareVersionBean _result;
            // When no row matches, as for a null model or an emptied table, the result is null.
            if(_cursor.moveToFirst()) {
                _result = new FirmwareVersionBean();
                final String _tmpModel;
                _tmpModel = _cursor.getString(_cursorIndexOfModel);
                _result.setModel(_tmpModel);
                final String _tmpVersion_name;
                _tmpVersion_name = _cursor.getString(_cursorIndexOfVersionName);
                _result.setVersion_name(_tmpVersion_name);
                final String _tmpSrc;
                _tmpSrc = _cursor.getString(_cursorIndexOfSrc);
                _result.setSrc(_tmpSrc);
                final String _tmpMd5check;
                _tmpMd5check = _cursor.getString(_cursorIndexOfMd5check);
                _result.setMd5check(_tmpMd5check);
                final String _tmpModify_date;
                _tmpModify_date = _cursor.getString(_cursorIndexOfModifyDate);
                _result.setModify_date(_tmpModify_date);
                final String _tmpFileSize;
                _tmpFileSize = _cursor.getString(_cursorIndexOfFileSize);
                _result.setFileSize(_tmpFileSize);
                final String _tmpOtaLog;
                _tmpOtaLog = _cursor.getString(_cursorIndexOfOtaLog);
                _result.setOtaLog(_tmpOtaLog);
                final String _tmpMin_version_name;
                _tmpMin_version_name = _cursor.getString(_cursorIndexOfMinVersionName);
                _result.setMin_version_name(_tmpMin_version_name);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            // Released right after its single use, unlike observeByModel, whose statement must
            // outlive each run.
            _statement.release();
        }
    }
}
