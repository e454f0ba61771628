/*
 * Stores WorkTimeEvent rows in the t_work_time_event table through Room. The constructor builds
 * one prepared-statement adapter each for insert, delete and update, and getAll reads rows back by
 * hand from a cursor. Each write method runs its adapter inside its own transaction on __db and
 * marks it successful only after the adapter returns, so a thrown error rolls the write back.
 * Every adapter binds fields in the same column order as its SQL.
 */
package com.altavan.analytics.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.altavan.analytics.bean.WorkTimeEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WorkTimeDAO_Impl implements WorkTimeDAO {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<WorkTimeEvent> __insertionAdapterOfWorkTimeEvent;

  public final EntityDeletionOrUpdateAdapter<WorkTimeEvent> __deletionAdapterOfWorkTimeEvent;

  public final EntityDeletionOrUpdateAdapter<WorkTimeEvent> __updateAdapterOfWorkTimeEvent;

  public WorkTimeDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWorkTimeEvent = new EntityInsertionAdapter<WorkTimeEvent>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 passes through nullif and is written as NULL, leaving the key to the table;
        // any other id, say 7, is written as 7. OR ABORT makes a conflicting row fail the
        // statement with an exception instead of replacing the existing row.
        return "INSERT OR ABORT INTO `t_work_time_event` (`id`,`uploadState`,`worksId`,`uid`,`upTime`,`stay`,`startTime`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WorkTimeEvent value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getUploadState());
        // String columns bind NULL explicitly when the field is null, so a missing worksId or uid
        // is stored as SQL NULL and read back as null by getAll.
        if (value.getWorksId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getWorksId());
        }
        if (value.getUid() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUid());
        }
        stmt.bindLong(5, value.getUpTime());
        stmt.bindLong(6, value.getStay());
        stmt.bindLong(7, value.getStartTime());
      }
    };
    this.__deletionAdapterOfWorkTimeEvent = new EntityDeletionOrUpdateAdapter<WorkTimeEvent>(__db) {
      @Override
      public String createQuery() {
        // Only the id is matched; the other fields of the passed event play no part, and an id
        // with no matching row deletes nothing.
        return "DELETE FROM `t_work_time_event` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WorkTimeEvent value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfWorkTimeEvent = new EntityDeletionOrUpdateAdapter<WorkTimeEvent>(__db) {
      @Override
      public String createQuery() {
        // Every column is rewritten from the event, and the row is chosen by the trailing id
        // parameter; if no row has that id, nothing changes and no error is raised.
        return "UPDATE OR ABORT `t_work_time_event` SET `id` = ?,`uploadState` = ?,`worksId` = ?,`uid` = ?,`upTime` = ?,`stay` = ?,`startTime` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WorkTimeEvent value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getUploadState());
        if (value.getWorksId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getWorksId());
        }
        if (value.getUid() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUid());
        }
        stmt.bindLong(5, value.getUpTime());
        stmt.bindLong(6, value.getStay());
        stmt.bindLong(7, value.getStartTime());
        // Parameter 8 feeds the WHERE clause with the same id as parameter 1, so the key keeps its
        // value while the other columns change.
        stmt.bindLong(8, value.getId());
      }
    };
  }

  /**
   * WorkTimeEvent has no fields that need converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final WorkTimeEvent event) {
    // Room's check that this blocking call is not made from a suspending transaction runs before
    // beginTransaction, so misuse fails before anything is written.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWorkTimeEvent.insert(event);
      // Reached only if the insert did not throw; without this flag endTransaction rolls the
      // insert back.
      __db.setTransactionSuccessful();
    } finally {
      // In finally so the transaction is always ended, committed or rolled back, even when the
      // insert throws.
      __db.endTransaction();
    }
  }

  @Override
  public List<WorkTimeEvent> getAll() {
    // Every row, whatever its uploadState; an empty table gives an empty list.
    final String _sql = "select * from t_work_time_event";
    // Zero bind arguments; the statement comes from a shared pool and goes back to it through
    // release() in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // No cancellation signal is passed, so the query cannot be cancelled from outside once
    // started.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once before the loop; a missing column throws here
      // rather than partway through reading rows.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadState");
      final int _cursorIndexOfWorksId = CursorUtil.getColumnIndexOrThrow(_cursor, "worksId");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfUpTime = CursorUtil.getColumnIndexOrThrow(_cursor, "upTime");
      final int _cursorIndexOfStay = CursorUtil.getColumnIndexOrThrow(_cursor, "stay");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
      // Sized to the row count, so a table of 3 rows fills a list of capacity 3 without growing.
      final List<WorkTimeEvent> _result = new ArrayList<WorkTimeEvent>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final WorkTimeEvent _item;
        _item = new WorkTimeEvent();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpUploadState;
        _tmpUploadState = _cursor.getInt(_cursorIndexOfUploadState);
        _item.setUploadState(_tmpUploadState);
        final String _tmpWorksId;
        // A NULL column becomes a null field, mirroring how the bind methods write null strings as
        // NULL.
        if (_cursor.isNull(_cursorIndexOfWorksId)) {
          _tmpWorksId = null;
        } else {
          _tmpWorksId = _cursor.getString(_cursorIndexOfWorksId);
        }
        _item.setWorksId(_tmpWorksId);
        final String _tmpUid;
        if (_cursor.isNull(_cursorIndexOfUid)) {
          _tmpUid = null;
        } else {
          _tmpUid = _cursor.getString(_cursorIndexOfUid);
        }
        _item.setUid(_tmpUid);
        final long _tmpUpTime;
        _tmpUpTime = _cursor.getLong(_cursorIndexOfUpTime);
        _item.setUpTime(_tmpUpTime);
        final long _tmpStay;
        _tmpStay = _cursor.getLong(_cursorIndexOfStay);
        _item.setStay(_tmpStay);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.setStartTime(_tmpStartTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled statement in finally frees both even if a
      // column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void update(final WorkTimeEvent event) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the event and runs the UPDATE once; a conflict throws, skips
      // setTransactionSuccessful, and leaves the table unchanged.
      __updateAdapterOfWorkTimeEvent.handle(event);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final WorkTimeEvent event) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same transaction pattern as insert and update, so a failing delete leaves the table as it
      // was.
      __deletionAdapterOfWorkTimeEvent.handle(event);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
