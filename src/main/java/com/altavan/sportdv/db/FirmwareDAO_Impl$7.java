/*
 * Reads every row returned by the query field into a list of firmware-version records, mapping the
 * eight columns by name onto the record's setters; daoImpl supplies the database to run against.
 */
package com.altavan.sportdv.db;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.altavan.sportdv.db.entity.FirmwareVersionBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

class FirmwareDAO_Impl$7 implements Callable<List<FirmwareVersionBean>> {
    /**
     * Must be bound before call(); it is released only in finalize, so one instance can be called
     * repeatedly with the same bound query.
     */
    public RoomSQLiteQuery query;
    public FirmwareDAO_Impl daoImpl;

    @Override
    public List<FirmwareVersionBean> call() {
        // The null argument means no cancellation signal is used; the cursor is closed in the
        // finally block below.
        Cursor _cursor = DBUtil.query(FirmwareDAO_Impl.getDatabase(daoImpl), query, false, null);
        try {
            // Indexes are looked up once by name before the loop, and a missing column throws at
            // once rather than after some rows are built.
            int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
            int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "version_name");
            int _cursorIndexOfSrc = CursorUtil.getColumnIndexOrThrow(_cursor, "src");
            int _cursorIndexOfMd5check = CursorUtil.getColumnIndexOrThrow(_cursor, "md5check");
            int _cursorIndexOfModifyDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_date");
            int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
            int _cursorIndexOfOtaLog = CursorUtil.getColumnIndexOrThrow(_cursor, "otaLog");
            int _cursorIndexOfMinVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "min_version_name");
            // Sized to the row count; a query that matches no rows returns an empty list, not
            // null.
            List<FirmwareVersionBean> _result = new ArrayList<FirmwareVersionBean>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final FirmwareVersionBean _item;
                _item = new FirmwareVersionBean();
                final String _tmpModel;
                // SQL NULL values come back as null Strings and reach the setters unchanged.
                _tmpModel = _cursor.getString(_cursorIndexOfModel);
                _item.setModel(_tmpModel);
                final String _tmpVersion_name;
                _tmpVersion_name = _cursor.getString(_cursorIndexOfVersionName);
                _item.setVersion_name(_tmpVersion_name);
                final String _tmpSrc;
                _tmpSrc = _cursor.getString(_cursorIndexOfSrc);
                _item.setSrc(_tmpSrc);
                final String _tmpMd5check;
                _tmpMd5check = _cursor.getString(_cursorIndexOfMd5check);
                _item.setMd5check(_tmpMd5check);
                final String _tmpModify_date;
                _tmpModify_date = _cursor.getString(_cursorIndexOfModifyDate);
                _item.setModify_date(_tmpModify_date);
                final String _tmpFileSize;
                _tmpFileSize = _cursor.getString(_cursorIndexOfFileSize);
                // The file size column is read as text, like every other column here.
                _item.setFileSize(_tmpFileSize);
                final String _tmpOtaLog;
                _tmpOtaLog = _cursor.getString(_cursorIndexOfOtaLog);
                _item.setOtaLog(_tmpOtaLog);
                final String _tmpMin_version_name;
                _tmpMin_version_name = _cursor.getString(_cursorIndexOfMinVersionName);
                _item.setMin_version_name(_tmpMin_version_name);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }

    @Override
    public void finalize() {
        // Returns the query to Room's shared pool only when this object is garbage-collected.
        query.release();
    }
}
