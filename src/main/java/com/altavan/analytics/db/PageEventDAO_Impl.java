/*
 * Reads and writes page event rows in t_page_event through Room, in the same shape as
 * LoginEventDAO_Impl. The constructor builds three adapters that hold the insert, update and
 * delete SQL, and their binders copy a PageEvent's six int getters in column order. Each write
 * runs its adapter inside a transaction, and getAll rebuilds every row as a new PageEvent.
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

import com.altavan.analytics.bean.PageEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PageEventDAO_Impl implements PageEventDAO {
  /**
   * All three adapters use this database, and getAll uses it for its query and the transaction
   * check.
   */
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<PageEvent> __insertionAdapterOfPageEvent;

  public final EntityDeletionOrUpdateAdapter<PageEvent> __updateAdapterOfPageEvent;

  public final EntityDeletionOrUpdateAdapter<PageEvent> __deletionAdapterOfPageEvent;

  public PageEventDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPageEvent = new EntityInsertionAdapter<PageEvent>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) maps id 0 to NULL, so SQLite assigns a fresh AUTOINCREMENT id. For example,
        // if the largest id ever used is 12, the new row gets 13. A nonzero id that exists
        // already aborts the insert.
        return "INSERT OR ABORT INTO `t_page_event` (`id`,`uploadState`,`startTime`,`endTime`,`stayTime`,`pageType`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PageEvent value) {
        // Placeholder 1 gets the raw id, so a PageEvent whose id is still 0 is inserted as a new
        // row through the nullif in the query above.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getUploadState());
        stmt.bindLong(3, value.getStartTime());
        stmt.bindLong(4, value.getEndTime());
        stmt.bindLong(5, value.getStayTime());
        stmt.bindLong(6, value.getPageType());
      }
    };
    this.__updateAdapterOfPageEvent = new EntityDeletionOrUpdateAdapter<PageEvent>(__db) {
      @Override
      public String createQuery() {
        // The row whose id matches placeholder 7 has every column overwritten. Both id
        // placeholders come from getId, so this statement never actually changes a row's id.
        return "UPDATE OR ABORT `t_page_event` SET `id` = ?,`uploadState` = ?,`startTime` = ?,`endTime` = ?,`stayTime` = ?,`pageType` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PageEvent value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getUploadState());
        stmt.bindLong(3, value.getStartTime());
        stmt.bindLong(4, value.getEndTime());
        stmt.bindLong(5, value.getStayTime());
        stmt.bindLong(6, value.getPageType());
        stmt.bindLong(7, value.getId());
      }
    };
    this.__deletionAdapterOfPageEvent = new EntityDeletionOrUpdateAdapter<PageEvent>(__db) {
      @Override
      public String createQuery() {
        // Only the id matters for deletion, and the other fields may hold anything. An id with no
        // matching row deletes nothing.
        return "DELETE FROM `t_page_event` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PageEvent value) {
        stmt.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public List<PageEvent> getAll() {
    // Every row, whatever its uploadState; an empty table gives an empty list.
    final String _sql = "select * from t_page_event";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // This throws when called inside a suspending Room transaction, because the query below
    // blocks.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are resolved by name once, so the loop reads by position. A missing column throws
      // before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadState");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
      final int _cursorIndexOfStayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "stayTime");
      final int _cursorIndexOfPageType = CursorUtil.getColumnIndexOrThrow(_cursor, "pageType");
      // The list is sized to the cursor's row count, so it does not grow while being filled.
      final List<PageEvent> _result = new ArrayList<PageEvent>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PageEvent _item;
        _item = new PageEvent();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpUploadState;
        _tmpUploadState = _cursor.getInt(_cursorIndexOfUploadState);
        _item.setUploadState(_tmpUploadState);
        final int _tmpStartTime;
        _tmpStartTime = _cursor.getInt(_cursorIndexOfStartTime);
        _item.setStartTime(_tmpStartTime);
        final int _tmpEndTime;
        _tmpEndTime = _cursor.getInt(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final int _tmpStayTime;
        _tmpStayTime = _cursor.getInt(_cursorIndexOfStayTime);
        _item.setStayTime(_tmpStayTime);
        final int _tmpPageType;
        _tmpPageType = _cursor.getInt(_cursorIndexOfPageType);
        _item.setPageType(_tmpPageType);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement returned in finally, so this also happens
      // when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(final PageEvent pageEvent) {
    __db.assertNotSuspendingTransaction();
    // This single insert runs in its own transaction. If a caller's transaction is already open,
    // it nests inside it and commits only with that outer one.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPageEvent.insert(pageEvent);
      __db.setTransactionSuccessful();
    } finally {
      // If the insert aborts, for example on a duplicate nonzero id, setTransactionSuccessful is
      // skipped. endTransaction then rolls the insert back and the exception propagates.
      __db.endTransaction();
    }
  }

  @Override
  public void update(final PageEvent pageEvent) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds this one event and runs the UPDATE; no count of changed rows reaches the
      // caller.
      __updateAdapterOfPageEvent.handle(pageEvent);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final PageEvent pageEvent) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The delete also runs in its own transaction and is rolled back if the statement throws.
      __deletionAdapterOfPageEvent.handle(pageEvent);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * This list is empty because every PageEvent column is a plain int that Room binds directly.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
