package com.altavan.user.db;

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

import com.altavan.user.bean.UserInfo;

import io.reactivex.Observable;

import java.util.concurrent.Callable;

/**
 * Room code of UserInfoDAO for t_user_info. Columns: userId (key), firstName, lastName, email,
 * avatar, sex, birthday, location, locationCode, isVerify, token.
 */
public final class UserInfoDAO_Impl implements UserInfoDAO {
  private static final String SELECT_USER = "SELECT * FROM t_user_info LIMIT 1";

  public final RoomDatabase __db;

  public final EntityInsertionAdapter<UserInfo> __insertionAdapterOfUserInfo;

  public final EntityDeletionOrUpdateAdapter<UserInfo> __updateAdapterOfUserInfo;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public UserInfoDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserInfo = new EntityInsertionAdapter<UserInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `t_user_info` (`userId`,`firstName`,`lastName`,`email`,`avatar`,`sex`,`birthday`,`location`,`locationCode`,`isVerify`,`token`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserInfo value) {
        bindColumns(stmt, value);
      }
    };
    this.__updateAdapterOfUserInfo = new EntityDeletionOrUpdateAdapter<UserInfo>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `t_user_info` SET `userId` = ?,`firstName` = ?,`lastName` = ?,`email` = ?,`avatar` = ?,`sex` = ?,`birthday` = ?,`location` = ?,`locationCode` = ?,`isVerify` = ?,`token` = ? WHERE `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserInfo value) {
        bindColumns(stmt, value);
        stmt.bindString(12, value.getUserId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM t_user_info";
      }
    };
  }

  static void bindColumns(SupportSQLiteStatement stmt, UserInfo value) {
    stmt.bindString(1, value.getUserId());
    bindText(stmt, 2, value.getFirstName());
    bindText(stmt, 3, value.getLastName());
    bindText(stmt, 4, value.getEmail());
    bindText(stmt, 5, value.getAvatar());
    stmt.bindLong(6, value.getSex());
    bindText(stmt, 7, value.getBirthday());
    bindText(stmt, 8, value.getLocation());
    bindText(stmt, 9, value.getLocationCode());
    stmt.bindLong(10, value.getIsVerify());
    bindText(stmt, 11, value.getToken());
  }

  private static void bindText(SupportSQLiteStatement stmt, int index, String text) {
    if (text == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, text);
    }
  }

  static UserInfo readRow(Cursor cursor) {
    UserInfo item = new UserInfo();
    item.setUserId(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "userId")));
    item.setFirstName(text(cursor, "firstName"));
    item.setLastName(text(cursor, "lastName"));
    item.setEmail(text(cursor, "email"));
    item.setAvatar(text(cursor, "avatar"));
    item.setSex(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "sex")));
    item.setBirthday(text(cursor, "birthday"));
    item.setLocation(text(cursor, "location"));
    item.setLocationCode(text(cursor, "locationCode"));
    item.setIsVerify(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "isVerify")));
    item.setToken(text(cursor, "token"));
    return item;
  }

  private static String text(Cursor cursor, String column) {
    int index = CursorUtil.getColumnIndexOrThrow(cursor, column);
    return cursor.isNull(index) ? null : cursor.getString(index);
  }

  @Override
  public void insert(final UserInfo userInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserInfo.insert(userInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final UserInfo userInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfUserInfo.handle(userInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public UserInfo get() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SELECT_USER, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return _cursor.moveToFirst() ? readRow(_cursor) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String getUserId() {
    return queryText("SELECT userId FROM t_user_info LIMIT 1");
  }

  @Override
  public String getToken() {
    return queryText("SELECT token FROM t_user_info LIMIT 1");
  }

  private String queryText(String sql) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getString(0) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Observable<UserInfo> observeUserInfo() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SELECT_USER, 0);
    return RxRoom.createObservable(__db, false, new String[] {"t_user_info"}, new Callable<UserInfo>() {
      @Override
      public UserInfo call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return _cursor.moveToFirst() ? readRow(_cursor) : null;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
