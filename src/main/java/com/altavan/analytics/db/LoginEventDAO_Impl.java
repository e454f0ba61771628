/*
 * Reads and writes login event rows in t_login_event through Room. The constructor prepares an
 * insert, an update and a delete adapter. Each pairs a fixed SQL statement with a bind method that
 * copies a LoginEvent's getters into the placeholders in column order. insert, update and delete
 * each run their adapter inside a transaction, and getAll turns every row back into a new
 * LoginEvent through its setters.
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

import com.altavan.analytics.bean.LoginEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LoginEventDAO_Impl implements LoginEventDAO {
  /**
   * This is the database used by every adapter and query, and it supplies the transaction calls
   * and the suspending-transaction check.
   */
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<LoginEvent> __insertionAdapterOfLoginEvent;

  public final EntityDeletionOrUpdateAdapter<LoginEvent> __updateAdapterOfLoginEvent;

  public final EntityDeletionOrUpdateAdapter<LoginEvent> __deletionAdapterOfLoginEvent;

  public LoginEventDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLoginEvent = new EntityInsertionAdapter<LoginEvent>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite chooses the next AUTOINCREMENT id. For
        // example, if 7 is the highest id ever issued, the row gets 8. A nonzero id that is
        // already in the table makes INSERT OR ABORT fail.
        return "INSERT OR ABORT INTO `t_login_event` (`id`,`uploadState`,`type`,`device`,`upTime`,`success`,`userName`,`remarks`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LoginEvent value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getUploadState());
        stmt.bindLong(3, value.getType());
        stmt.bindLong(4, value.getDevice());
        stmt.bindLong(5, value.getUpTime());
        stmt.bindLong(6, value.getSuccess());
        // A null userName is bound as SQL NULL. The column has no NOT NULL, so such rows are
        // stored, and the same holds for remarks below.
        if (value.getUserName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUserName());
        }
        if (value.getRemarks() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getRemarks());
        }
      }
    };
    this.__updateAdapterOfLoginEvent = new EntityDeletionOrUpdateAdapter<LoginEvent>(__db) {
      @Override
      public String createQuery() {
        // The row is found by the event's id in placeholder 9, and every column, id included, is
        // overwritten. An id with no matching row changes nothing and raises no error.
        return "UPDATE OR ABORT `t_login_event` SET `id` = ?,`uploadState` = ?,`type` = ?,`device` = ?,`upTime` = ?,`success` = ?,`userName` = ?,`remarks` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LoginEvent value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getUploadState());
        stmt.bindLong(3, value.getType());
        stmt.bindLong(4, value.getDevice());
        stmt.bindLong(5, value.getUpTime());
        stmt.bindLong(6, value.getSuccess());
        if (value.getUserName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUserName());
        }
        if (value.getRemarks() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getRemarks());
        }
        stmt.bindLong(9, value.getId());
      }
    };
    this.__deletionAdapterOfLoginEvent = new EntityDeletionOrUpdateAdapter<LoginEvent>(__db) {
      @Override
      public String createQuery() {
        // Only the id chooses the row to delete; the event's other fields are ignored. An id with
        // no matching row deletes nothing.
        return "DELETE FROM `t_login_event` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LoginEvent value) {
        stmt.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public List<LoginEvent> getAll() {
    // Every row, whatever its uploadState; an empty table gives an empty list.
    final String _sql = "select * from t_login_event";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room throws here if the call comes from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, and each lookup throws if
      // its column is missing from the result.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadState");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "device");
      final int _cursorIndexOfUpTime = CursorUtil.getColumnIndexOrThrow(_cursor, "upTime");
      final int _cursorIndexOfSuccess = CursorUtil.getColumnIndexOrThrow(_cursor, "success");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "remarks");
      final List<LoginEvent> _result = new ArrayList<LoginEvent>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LoginEvent _item;
        _item = new LoginEvent();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpUploadState;
        _tmpUploadState = _cursor.getInt(_cursorIndexOfUploadState);
        _item.setUploadState(_tmpUploadState);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final int _tmpDevice;
        _tmpDevice = _cursor.getInt(_cursorIndexOfDevice);
        _item.setDevice(_tmpDevice);
        final int _tmpUpTime;
        _tmpUpTime = _cursor.getInt(_cursorIndexOfUpTime);
        _item.setUpTime(_tmpUpTime);
        final int _tmpSuccess;
        _tmpSuccess = _cursor.getInt(_cursorIndexOfSuccess);
        _item.setSuccess(_tmpSuccess);
        final String _tmpUserName;
        // getString returns null for a NULL cell, so a stored null userName or remarks comes back
        // as null.
        _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        _item.setUserName(_tmpUserName);
        final String _tmpRemarks;
        _tmpRemarks = _cursor.getString(_cursorIndexOfRemarks);
        _item.setRemarks(_tmpRemarks);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query statement released in finally, so this also
      // happens when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(final LoginEvent loginEvent) {
    __db.assertNotSuspendingTransaction();
    // Each write begins its own transaction. Inside a caller's open transaction it nests, and it
    // commits only when that outer one commits.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLoginEvent.insert(loginEvent);
      __db.setTransactionSuccessful();
    } finally {
      // If the insert aborts, for example on a duplicate nonzero id, setTransactionSuccessful is
      // skipped. endTransaction then rolls the insert back and the exception reaches the caller.
      __db.endTransaction();
    }
  }

  @Override
  public void update(final LoginEvent loginEvent) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfLoginEvent.handle(loginEvent);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final LoginEvent loginEvent) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfLoginEvent.handle(loginEvent);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * No type converters are needed, because every bound value is an int or a String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
