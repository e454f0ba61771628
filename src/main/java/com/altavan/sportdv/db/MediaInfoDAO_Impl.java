/*
 * Reads and writes MediaBean rows in the t_media table through Room. The constructor builds two
 * reusable adapters: an insert-or-replace statement that binds all twenty bean fields in column
 * order, and a delete keyed on id. saveMedia runs the insert inside a transaction on the calling
 * thread, while the static accessors hand the database and adapters to the separate Callable
 * classes that do the same work when their call runs. The two lookup methods bind a file name plus
 * a date or a size, map the first matching row to a MediaBean, and return null when nothing
 * matches.
 */
package com.altavan.sportdv.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.altavan.sportdv.db.entity.MediaBean;

public final class MediaInfoDAO_Impl implements MediaInfoDAO {
  /**
   * Database shared by every method here and, through getDatabase, by the Callable classes; every
   * transaction below begins and ends on it.
   */
  public final RoomDatabase __db;

  /**
   * Built once in the constructor and reused for every insert through saveMedia or the insertion
   * Callable.
   */
  public final EntityInsertionAdapter<MediaBean> __insertionAdapterOfMediaBean;

  /**
   * Reused for every delete; only the bean's id reaches the statement, so the bean's other fields
   * do not affect which row is removed.
   */
  public final EntityDeletionOrUpdateAdapter<MediaBean> __deletionAdapterOfMediaBean;

  public MediaInfoDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMediaBean = new EntityInsertionAdapter<MediaBean>(__db) {
      @Override
      public String createQuery() {
        // Column order here fixes the placeholder indexes in bind below, 1 for id through 20 for
        // isSupportPlay, so a column added or moved must be changed in both places. nullif turns
        // an id of 0 into NULL, so a bean whose id is still 0 is inserted with a NULL id instead
        // of 0, while OR REPLACE lets a row that collides on a unique key be overwritten instead
        // of failing.
        return "INSERT OR REPLACE INTO `t_media` (`id`,`ower`,`fileName`,`filePath`,`size`,`thumbUrl`,`sourceUrl`,`playbackUrl`,`suffix`,`duration`,`date`,`isVideo`,`selected`,`width`,`height`,`isSuperSteady`,`fileType`,`fileHandle`,`folder`,`isSupportPlay`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MediaBean value) {
        // The id is bound as is, even 0; the nullif in the query, not this method, decides whether
        // it becomes NULL.
        stmt.bindLong(1, value.getId());
        // String getters may return null; those go in as SQL NULL rather than through bindString.
        if (value.getOwer() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOwer());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFileName());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFilePath());
        }
        // Numeric fields are bound with bindLong whatever their Java type; size and date keep all
        // 64 bits.
        stmt.bindLong(5, value.getSize());
        if (value.getThumbUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getThumbUrl());
        }
        if (value.getSourceUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSourceUrl());
        }
        if (value.getPlaybackUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPlaybackUrl());
        }
        if (value.getSuffix() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSuffix());
        }
        stmt.bindLong(10, value.getDuration());
        stmt.bindLong(11, value.getDate());
        final int _tmp;
        // Booleans are stored as 1 or 0; the reading code treats any nonzero value as true, so
        // true round-trips as true.
        _tmp = value.isVideo() ? 1 : 0;
        stmt.bindLong(12, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isSelected() ? 1 : 0;
        stmt.bindLong(13, _tmp_1);
        stmt.bindLong(14, value.getWidth());
        stmt.bindLong(15, value.getHeight());
        final int _tmp_2;
        _tmp_2 = value.isSuperSteady() ? 1 : 0;
        stmt.bindLong(16, _tmp_2);
        stmt.bindLong(17, value.getFileType());
        stmt.bindLong(18, value.getFileHandle());
        if (value.getFolder() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getFolder());
        }
        final int _tmp_3;
        _tmp_3 = value.isSupportPlay() ? 1 : 0;
        stmt.bindLong(20, _tmp_3);
      }
    };
    this.__deletionAdapterOfMediaBean = new EntityDeletionOrUpdateAdapter<MediaBean>(__db) {
      @Override
      public String createQuery() {
        // Deletion matches only on id, so a bean whose id has no row removes nothing and raises no
        // error.
        return "DELETE FROM `t_media` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MediaBean value) {
        stmt.bindLong(1, value.getId());
      }
    };
  }

  // Accessors used by the Callable classes of this DAO.
  public static RoomDatabase getDatabase(MediaInfoDAO_Impl impl) {
    // Returns the same database instance the DAO was built with; the Callables open their
    // transactions on it.
    return impl.__db;
  }

  /**
   * Used by the deletion Callable; this is the adapter built in the constructor, not a new one.
   */
  public static EntityDeletionOrUpdateAdapter<MediaBean> getDeletionAdapter(MediaInfoDAO_Impl impl) {
    return impl.__deletionAdapterOfMediaBean;
  }

  /**
   * Used by the insertion Callable, sharing the constructor's adapter with saveMedia.
   */
  public static EntityInsertionAdapter<MediaBean> getInsertionAdapter(MediaInfoDAO_Impl impl) {
    return impl.__insertionAdapterOfMediaBean;
  }

  @Override
  public void saveMedia(final MediaBean bean) {
    // Room check that throws if a suspending transaction is active, before any transaction is
    // opened here.
    __db.assertNotSuspendingTransaction();
    // If insert throws, setTransactionSuccessful is skipped and endTransaction in finally rolls
    // the insert back; the exception still reaches the caller.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMediaBean.insert(bean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public MediaBean queryMediaByKey(String key, long date) {
    // The key is compared with fileName. A null key is bound as NULL, and since fileName = NULL is
    // never true in SQL, a null key always returns null.
    final String _sql = "SELECT * FROM t_media  where fileName = ? AND date = ?";
    // The statement comes from a shared pool sized for two arguments and must go back through
    // release, which the finally block below does after closing the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, date);
    __db.assertNotSuspendingTransaction();
    // The query runs on the calling thread; the cursor is closed in finally even if mapping
    // throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Every index is resolved by name, so SELECT * may return columns in any order; a missing
      // column throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfOwer = CursorUtil.getColumnIndexOrThrow(_cursor, "ower");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfThumbUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbUrl");
      final int _cursorIndexOfSourceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceUrl");
      final int _cursorIndexOfPlaybackUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "playbackUrl");
      final int _cursorIndexOfSuffix = CursorUtil.getColumnIndexOrThrow(_cursor, "suffix");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfIsVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "isVideo");
      final int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "selected");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfIsSuperSteady = CursorUtil.getColumnIndexOrThrow(_cursor, "isSuperSteady");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
      final int _cursorIndexOfFileHandle = CursorUtil.getColumnIndexOrThrow(_cursor, "fileHandle");
      final int _cursorIndexOfFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "folder");
      final int _cursorIndexOfIsSupportPlay = CursorUtil.getColumnIndexOrThrow(_cursor, "isSupportPlay");
      final MediaBean _result;
      // Only the first row is mapped: if several rows share this file name and date, the rest are
      // ignored, and which comes first is not fixed since the query has no ORDER BY.
      if(_cursor.moveToFirst()) {
        _result = new MediaBean();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpOwer;
        _tmpOwer = _cursor.getString(_cursorIndexOfOwer);
        _result.setOwer(_tmpOwer);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _result.setFileName(_tmpFileName);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        _result.setSize(_tmpSize);
        final String _tmpThumbUrl;
        _tmpThumbUrl = _cursor.getString(_cursorIndexOfThumbUrl);
        _result.setThumbUrl(_tmpThumbUrl);
        final String _tmpSourceUrl;
        _tmpSourceUrl = _cursor.getString(_cursorIndexOfSourceUrl);
        _result.setSourceUrl(_tmpSourceUrl);
        final String _tmpPlaybackUrl;
        _tmpPlaybackUrl = _cursor.getString(_cursorIndexOfPlaybackUrl);
        _result.setPlaybackUrl(_tmpPlaybackUrl);
        final String _tmpSuffix;
        _tmpSuffix = _cursor.getString(_cursorIndexOfSuffix);
        _result.setSuffix(_tmpSuffix);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        _result.setDuration(_tmpDuration);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        _result.setDate(_tmpDate);
        final boolean _tmpIsVideo;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsVideo);
        // Any nonzero stored value becomes true, matching the 1 or 0 written by the insertion
        // adapter.
        _tmpIsVideo = _tmp != 0;
        _result.setVideo(_tmpIsVideo);
        final boolean _tmpSelected;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSelected);
        _tmpSelected = _tmp_1 != 0;
        _result.setSelected(_tmpSelected);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        _result.setWidth(_tmpWidth);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        _result.setHeight(_tmpHeight);
        final boolean _tmpIsSuperSteady;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsSuperSteady);
        _tmpIsSuperSteady = _tmp_2 != 0;
        _result.setSuperSteady(_tmpIsSuperSteady);
        final int _tmpFileType;
        _tmpFileType = _cursor.getInt(_cursorIndexOfFileType);
        _result.setFileType(_tmpFileType);
        final int _tmpFileHandle;
        _tmpFileHandle = _cursor.getInt(_cursorIndexOfFileHandle);
        _result.setFileHandle(_tmpFileHandle);
        final String _tmpFolder;
        _tmpFolder = _cursor.getString(_cursorIndexOfFolder);
        _result.setFolder(_tmpFolder);
        final boolean _tmpIsSupportPlay;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsSupportPlay);
        _tmpIsSupportPlay = _tmp_3 != 0;
        _result.setSupportPlay(_tmpIsSupportPlay);
      } else {
        // No matching row gives null rather than an empty bean, so callers must check for null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Release comes after close, returning the statement to the pool for later queries; it runs
      // on both the normal and the exception path.
      _statement.release();
    }
  }

  @Override
  public MediaBean queryMedia(String fileName, long size) {
    // Same mapping as queryMediaByKey, but the second condition is on size instead of date, so a
    // file name paired with a size acts as the lookup key, and a null fileName matches no row.
    final String _sql = "SELECT * FROM t_media  where fileName = ? AND size = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (fileName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fileName);
    }
    _argIndex = 2;
    // Size is bound as a long, matching the long read back by getLong, so sizes beyond the int
    // range compare exactly.
    _statement.bindLong(_argIndex, size);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfOwer = CursorUtil.getColumnIndexOrThrow(_cursor, "ower");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfThumbUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbUrl");
      final int _cursorIndexOfSourceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceUrl");
      final int _cursorIndexOfPlaybackUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "playbackUrl");
      final int _cursorIndexOfSuffix = CursorUtil.getColumnIndexOrThrow(_cursor, "suffix");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfIsVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "isVideo");
      final int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "selected");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfIsSuperSteady = CursorUtil.getColumnIndexOrThrow(_cursor, "isSuperSteady");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
      final int _cursorIndexOfFileHandle = CursorUtil.getColumnIndexOrThrow(_cursor, "fileHandle");
      final int _cursorIndexOfFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "folder");
      final int _cursorIndexOfIsSupportPlay = CursorUtil.getColumnIndexOrThrow(_cursor, "isSupportPlay");
      final MediaBean _result;
      // As above, only the first matching row is mapped and no match returns null.
      if(_cursor.moveToFirst()) {
        _result = new MediaBean();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpOwer;
        _tmpOwer = _cursor.getString(_cursorIndexOfOwer);
        _result.setOwer(_tmpOwer);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _result.setFileName(_tmpFileName);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        _result.setSize(_tmpSize);
        final String _tmpThumbUrl;
        _tmpThumbUrl = _cursor.getString(_cursorIndexOfThumbUrl);
        _result.setThumbUrl(_tmpThumbUrl);
        final String _tmpSourceUrl;
        _tmpSourceUrl = _cursor.getString(_cursorIndexOfSourceUrl);
        _result.setSourceUrl(_tmpSourceUrl);
        final String _tmpPlaybackUrl;
        _tmpPlaybackUrl = _cursor.getString(_cursorIndexOfPlaybackUrl);
        _result.setPlaybackUrl(_tmpPlaybackUrl);
        final String _tmpSuffix;
        _tmpSuffix = _cursor.getString(_cursorIndexOfSuffix);
        _result.setSuffix(_tmpSuffix);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        _result.setDuration(_tmpDuration);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        _result.setDate(_tmpDate);
        final boolean _tmpIsVideo;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsVideo);
        _tmpIsVideo = _tmp != 0;
        _result.setVideo(_tmpIsVideo);
        final boolean _tmpSelected;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSelected);
        _tmpSelected = _tmp_1 != 0;
        _result.setSelected(_tmpSelected);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        _result.setWidth(_tmpWidth);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        _result.setHeight(_tmpHeight);
        final boolean _tmpIsSuperSteady;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsSuperSteady);
        _tmpIsSuperSteady = _tmp_2 != 0;
        _result.setSuperSteady(_tmpIsSuperSteady);
        final int _tmpFileType;
        _tmpFileType = _cursor.getInt(_cursorIndexOfFileType);
        _result.setFileType(_tmpFileType);
        final int _tmpFileHandle;
        _tmpFileHandle = _cursor.getInt(_cursorIndexOfFileHandle);
        _result.setFileHandle(_tmpFileHandle);
        final String _tmpFolder;
        _tmpFolder = _cursor.getString(_cursorIndexOfFolder);
        _result.setFolder(_tmpFolder);
        final boolean _tmpIsSupportPlay;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsSupportPlay);
        _tmpIsSupportPlay = _tmp_3 != 0;
        _result.setSupportPlay(_tmpIsSupportPlay);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Runs whether or not mapping succeeded, so each acquire in this method is paired with one
      // release.
      _statement.release();
    }
  }
}
