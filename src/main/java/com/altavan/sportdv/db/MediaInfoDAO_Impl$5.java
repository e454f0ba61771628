/*
 * Runs a prepared query held in statement against the dao's database and maps every returned
 * t_media row into a MediaBean, returning them as a list in cursor order. Each column index is
 * looked up by name once, then reused for every row. The cursor is closed at the end of each call,
 * while the statement is released only in finalize, so call itself leaves the statement bound.
 */
package com.altavan.sportdv.db;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.altavan.sportdv.db.entity.MediaBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

class MediaInfoDAO_Impl$5 implements Callable<List<MediaBean>> {
  /**
   * Query with its arguments already bound; this class reads and finally releases it but never
   * binds anything to it.
   */
  public RoomSQLiteQuery statement;
  public MediaInfoDAO_Impl dao;

  public List<MediaBean> call() {
    // The cursor is opened before the try, so if the query itself throws there is no cursor to
    // close.
    Cursor _cursor = DBUtil.query(MediaInfoDAO_Impl.getDatabase(this.dao), this.statement, false, null);

    List<MediaBean> _result;
    try {
      // Each lookup throws if the named column is absent from the result, so a renamed or dropped
      // column fails here before any row is read.
      int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      int _cursorIndexOfOwer = CursorUtil.getColumnIndexOrThrow(_cursor, "ower");
      int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      int _cursorIndexOfThumbUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbUrl");
      int _cursorIndexOfSourceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceUrl");
      int _cursorIndexOfPlaybackUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "playbackUrl");
      int _cursorIndexOfSuffix = CursorUtil.getColumnIndexOrThrow(_cursor, "suffix");
      int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      int _cursorIndexOfIsVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "isVideo");
      int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "selected");
      int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      int _cursorIndexOfIsSuperSteady = CursorUtil.getColumnIndexOrThrow(_cursor, "isSuperSteady");
      int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
      int _cursorIndexOfFileHandle = CursorUtil.getColumnIndexOrThrow(_cursor, "fileHandle");
      int _cursorIndexOfFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "folder");
      int _cursorIndexOfIsSupportPlay = CursorUtil.getColumnIndexOrThrow(_cursor, "isSupportPlay");
      // Capacity is sized from the row count; an empty result yields an empty list, never null.
      _result = new ArrayList<MediaBean>(_cursor.getCount());

      while (_cursor.moveToNext()) {
        MediaBean _item = new MediaBean();
        int _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        String _tmpOwer = _cursor.getString(_cursorIndexOfOwer);
        _item.setOwer(_tmpOwer);
        String _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        String _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        long _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        _item.setSize(_tmpSize);
        String _tmpThumbUrl = _cursor.getString(_cursorIndexOfThumbUrl);
        _item.setThumbUrl(_tmpThumbUrl);
        String _tmpSourceUrl = _cursor.getString(_cursorIndexOfSourceUrl);
        _item.setSourceUrl(_tmpSourceUrl);
        String _tmpPlaybackUrl = _cursor.getString(_cursorIndexOfPlaybackUrl);
        _item.setPlaybackUrl(_tmpPlaybackUrl);
        String _tmpSuffix = _cursor.getString(_cursorIndexOfSuffix);
        _item.setSuffix(_tmpSuffix);
        int _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        long _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        _item.setDate(_tmpDate);
        boolean _tmpIsVideo;
        // Flags are stored as integers: any nonzero value reads as true, so a stored 1 or 2 both
        // give true and only 0 gives false.
        if (_cursor.getInt(_cursorIndexOfIsVideo) != 0) {
          _tmpIsVideo = true;
        } else {
          _tmpIsVideo = false;
        }

        _item.setVideo(_tmpIsVideo);
        boolean _tmpSelected;
        if (_cursor.getInt(_cursorIndexOfSelected) != 0) {
          _tmpSelected = true;
        } else {
          _tmpSelected = false;
        }

        _item.setSelected(_tmpSelected);
        int _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        int _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        boolean _tmpIsSuperSteady;
        if (_cursor.getInt(_cursorIndexOfIsSuperSteady) != 0) {
          _tmpIsSuperSteady = true;
        } else {
          _tmpIsSuperSteady = false;
        }

        _item.setSuperSteady(_tmpIsSuperSteady);
        int _tmpFileType = _cursor.getInt(_cursorIndexOfFileType);
        _item.setFileType(_tmpFileType);
        int _tmpFileHandle = _cursor.getInt(_cursorIndexOfFileHandle);
        _item.setFileHandle(_tmpFileHandle);
        String _tmpFolder = _cursor.getString(_cursorIndexOfFolder);
        _item.setFolder(_tmpFolder);
        boolean _tmpIsSupportPlay;
        if (_cursor.getInt(_cursorIndexOfIsSupportPlay) != 0) {
          _tmpIsSupportPlay = true;
        } else {
          _tmpIsSupportPlay = false;
        }

        _item.setSupportPlay(_tmpIsSupportPlay);
        // One bean is appended per row, in the order the cursor returns them.
        _result.add(_item);
      }
    } finally {
      // Closing in finally frees the cursor even when a column lookup or getter throws; the partly
      // built list is then not returned.
      _cursor.close();
    }

    return _result;
  }

  /**
   * The pooled statement goes back only when this object is finalized, so call may run several
   * times over the same bound query.
   */
  public void finalize() {
    this.statement.release();
  }
}
