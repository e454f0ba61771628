/*
 * Implements UserInfoDAO by hand on a RoomDatabase. The constructor prepares the insert, update
 * and delete statements once, and each write runs inside its own transaction. Reads open a cursor
 * on the first row and copy its columns into a new UserInfo. observeUserInfo runs that same
 * first-row query again each time the invalidation tracker reports a change to t_user_info. Insert
 * and update share bindAll, so the placeholder positions 1 to 11 line up in both SQL strings.
 */
package com.altavan.user.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.altavan.user.bean.UserInfo;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import io.reactivex.Observable;

/**
 * Room DAO for t_user_info, in the form Room generates (this build runs no annotation processor).
 */
public final class UserInfoDAO_Impl implements UserInfoDAO {
  /** The table as Room creates it from UserInfo (read by the databases that hold this entity). */
  public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS `t_user_info` (`userId` TEXT NOT NULL, `token` TEXT, `firstName` TEXT, `lastName` TEXT, `sex` INTEGER NOT NULL, `birthday` TEXT, `avatar` TEXT, `email` TEXT, `location` TEXT, `locationCode` TEXT, `isVerify` INTEGER NOT NULL, PRIMARY KEY(`userId`))";

  /**
   * All statements, queries and the invalidation tracker go through this one database.
   */
  private final RoomDatabase __db;

  /**
   * OR REPLACE means that inserting a user whose userId is already stored overwrites that row
   * instead of failing.
   */
  private final EntityInsertionAdapter<UserInfo> __insertionAdapterOfUserInfo;

  private final EntityDeletionOrUpdateAdapter<UserInfo> __updateAdapterOfUserInfo;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public UserInfoDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserInfo = new EntityInsertionAdapter<UserInfo>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The eleven columns are listed in the order bindAll binds them; a change to this list
        // needs the same change to the indices in bindAll.
        return "INSERT OR REPLACE INTO `t_user_info` (`userId`,`token`,`firstName`,`lastName`,`sex`,`birthday`,`avatar`,`email`,`location`,`locationCode`,`isVerify`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull SupportSQLiteStatement stmt, UserInfo value) {
        bindAll(stmt, value);
      }
    };
    this.__updateAdapterOfUserInfo = new EntityDeletionOrUpdateAdapter<UserInfo>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Placeholder 12 is the WHERE key. If no row has that userId, nothing is updated and no
        // error is raised.
        return "UPDATE OR ABORT `t_user_info` SET `userId` = ?,`token` = ?,`firstName` = ?,`lastName` = ?,`sex` = ?,`birthday` = ?,`avatar` = ?,`email` = ?,`location` = ?,`locationCode` = ?,`isVerify` = ? WHERE `userId` = ?";
      }

      @Override
      public void bind(@NonNull SupportSQLiteStatement stmt, UserInfo value) {
        bindAll(stmt, value);
        // Bound after the eleven SET values. Since it equals index 1, an update cannot move a row
        // to a new userId.
        stmt.bindString(12, value.getUserId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes every row; after this, get, getUserId and getToken return null.
        return "delete from t_user_info";
      }
    };
  }

  private static void bindAll(SupportSQLiteStatement stmt, UserInfo value) {
    // Bound with bindString directly because the column is NOT NULL and the Kotlin property
    // defaults to "".
    stmt.bindString(1, value.getUserId());
    bindText(stmt, 2, value.getToken());
    bindText(stmt, 3, value.getFirstName());
    bindText(stmt, 4, value.getLastName());
    // sex and isVerify are non-null Ints and are stored as INTEGER NOT NULL.
    stmt.bindLong(5, value.getSex());
    bindText(stmt, 6, value.getBirthday());
    bindText(stmt, 7, value.getAvatar());
    bindText(stmt, 8, value.getEmail());
    bindText(stmt, 9, value.getLocation());
    bindText(stmt, 10, value.getLocationCode());
    // The Kotlin property isVerify compiles to the accessors isVerify() and setVerify(), which is
    // why those names appear here.
    stmt.bindLong(11, value.isVerify());
  }

  private static void bindText(SupportSQLiteStatement stmt, int index, String value) {
    // Nullable text columns get SQL NULL rather than a string.
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void insert(final UserInfo userInfo) {
    // Room's guard, run before each blocking database call.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserInfo.insert(userInfo);
      // Marks the transaction as successful. endTransaction in the finally block commits only when
      // this line was reached; if the insert throws, the work is rolled back.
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
      // handle returns the number of rows changed, which is dropped here, so a missing row goes
      // unnoticed.
      __updateAdapterOfUserInfo.handle(userInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is borrowed here and returned in the outer finally, even when the
    // transaction throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public UserInfo get() {
    __db.assertNotSuspendingTransaction();
    return queryFirst();
  }

  private UserInfo queryFirst() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from t_user_info limit 1", 0);
    // false asks for the cursor as is, without a copy; null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // An empty table gives null, which is how callers see that no user is signed in.
      if (!_cursor.moveToFirst()) {
        return null;
      }
      final UserInfo _result = new UserInfo();
      // Read without a null check because the column is NOT NULL.
      _result.setUserId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "userId")));
      _result.setToken(text(_cursor, "token"));
      _result.setFirstName(text(_cursor, "firstName"));
      _result.setLastName(text(_cursor, "lastName"));
      _result.setSex(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "sex")));
      _result.setBirthday(text(_cursor, "birthday"));
      _result.setAvatar(text(_cursor, "avatar"));
      _result.setEmail(text(_cursor, "email"));
      _result.setLocation(text(_cursor, "location"));
      _result.setLocationCode(text(_cursor, "locationCode"));
      _result.setVerify(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "isVerify")));
      return _result;
    } finally {
      // Runs on every path, including the early null return, so neither the cursor nor the pooled
      // query leaks.
      _cursor.close();
      _statement.release();
    }
  }

  private static String text(Cursor cursor, String column) {
    final int index = CursorUtil.getColumnIndexOrThrow(cursor, column);
    // Checks for NULL first, so SQL NULL maps to Java null.
    return cursor.isNull(index) ? null : cursor.getString(index);
  }

  @Override
  public String getUserId() {
    return queryColumn("select userId from t_user_info limit 1");
  }

  @Override
  public String getToken() {
    return queryColumn("select token from t_user_info limit 1");
  }

  private String queryColumn(String sql) {
    __db.assertNotSuspendingTransaction();
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 0);
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Null when the table is empty or the column is NULL. For example, a stored row whose token
      // is NULL makes getToken return null while getUserId still returns the id.
      return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getString(0) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Emits the row now and again after every change to t_user_info; no row, no emission (as
   * RxRoom does).
   */
  @Override
  public Observable<UserInfo> observeUserInfo() {
    // The stream only carries signals; concatMapMaybe runs queryFirst once per signal, in order.
    // Maybe.fromCallable completes empty when queryFirst returns null, so an empty table emits
    // nothing for that signal.
    return Observable.<Object>create(emitter -> {
      final InvalidationTracker.Observer observer = new InvalidationTracker.Observer("t_user_info") {
        @Override
        public void onInvalidated(@NonNull Set<String> tables) {
          // The set of changed tables is only a trigger; its contents are ignored.
          emitter.onNext(tables);
        }
      };
      __db.getInvalidationTracker().addObserver(observer);
      // Unregisters the observer on dispose, so the tracker stops calling a disposed emitter.
      emitter.setCancellable(() -> __db.getInvalidationTracker().removeObserver(observer));
      // A first signal at subscribe time, so the current row is emitted before any change happens.
      emitter.onNext(Collections.emptySet());
    }).concatMapMaybe(signal -> io.reactivex.Maybe.fromCallable(this::queryFirst));
  }

  /**
   * UserInfo needs no type converters, so the list is empty.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
