/*
 * Stores liked records (url, cover, name, time and type) in the likeData table of the DatabaseRoot
 * database. A lazily created singleton uses a static DatabaseRoot that init must set first. Before
 * init, insert2 does nothing, deleteLikeByUrl returns -1, queryByType returns an empty list and
 * queryByUrl returns null. Rows are written by column name through toContentValues but read back
 * by column position in cursorToLikeInfo, so reading depends on the column order built in
 * createTable.
 */
package com.dalrivio.camera.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrivio.camera.model.bean.LikeInfo;

import java.util.ArrayList;

public class RecordLikeData {

    public static RecordLikeData instance;

    public static DatabaseRoot database;

    public static void createTable(final SQLiteDatabase db) {
        try {
            // Any existing table is dropped first, so calling this on upgrade discards stored
            // likes. Any failure here is printed and otherwise swallowed.
            db.execSQL("DROP TABLE IF EXISTS likeData");

            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append("CREATE TABLE likeData");
            // The resulting column positions are 0 _index, 1 url, 2 time, 3 name, 4 cover and 5
            // _type, and cursorToLikeInfo reads by these positions.
            sBuilder.append(" (_index INTEGER PRIMARY KEY");
            sBuilder.append(",url TEXT");
            sBuilder.append(",time TEXT ,name TEXT,cover TEXT,_type INTEGER" + ")");
            db.execSQL(sBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static RecordLikeData getInstance() {
        if (instance == null) {
            instance = new RecordLikeData();
        }
        return instance;
    }

    public void init(final Context context) {
        // The application context is used, so the helper does not hold the caller's context.
        database = new DatabaseRoot(context.getApplicationContext());
    }

    public synchronized void insert2(LikeInfo info) {
        if (database == null)
            return;
        SQLiteDatabase datatable = database.getWritableDatabase();
        datatable.insert("likeData", null, toContentValues(info));
    }

    public final ContentValues toContentValues(LikeInfo info) {
        ContentValues values = new ContentValues();
        // Each value is concatenated onto an empty string, so a null getter result is stored as
        // the text "null" rather than SQL NULL, and the type is written as its decimal text.
        values.put("url", "" + info.getUrl());
        values.put("cover", "" + info.getCover());
        values.put("name", "" + info.getName());
        values.put("time", "" + info.getUpdateTime());
        values.put("_type", "" + info.getType());
        return values;
    }

    /**
     * Removes every row with that url and returns how many were deleted.
     */
    public final synchronized int deleteRowByUrl(SQLiteDatabase table, final String url) {
        return table.delete("likeData", "url = ?", new String[]{
                url,
        });
    }

    public synchronized int deleteLikeByUrl(String url) {
        if (database == null) {
            return -1;
        }
        SQLiteDatabase table = database.getWritableDatabase();
        int re = deleteRowByUrl(table, url);
        // The database is closed after the delete; the next call reopens it through
        // getWritableDatabase.
        table.close();
        return re;
    }

    public synchronized ArrayList queryByType(final int _type) {
        ArrayList effectInfoList = new ArrayList();
        if (database == null)
            return effectInfoList;
        SQLiteDatabase datatable;
        datatable = database.getReadableDatabase();
        if (datatable != null) {
            // Newest rows come first because _index descends. The raw list holds LikeInfo objects.
            Cursor cursor = datatable.query("likeData", null, "_type = ? ", new String[]{
                    Integer.toString(_type)
            }, null, null, "_index desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    LikeInfo info = cursorToLikeInfo(cursor);
                    effectInfoList.add(info);
                }
                cursor.close();
            }
        }

        return effectInfoList;
    }

    public synchronized LikeInfo queryByUrl(final String url) {
        if (database == null)
            return null;
        SQLiteDatabase datatable = database.getWritableDatabase();
        Cursor cursor = datatable.query("likeData", null, "url = ? ", new String[]{
                url
        }, null, null, null);
        try {
            LikeInfo info = null;
            if (cursor != null && !cursor.isClosed()) {
                // Only the first matching row is read, even when several rows share the url.
                if (cursor.moveToFirst()) {
                    info = cursorToLikeInfo(cursor);
                }
                cursor.close();
            }
            datatable.close();
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final LikeInfo cursorToLikeInfo(Cursor cursor) {
        // Passes columns 4, 1, 3, 2 and 5 (cover, url, name, time and _type) to LikeInfo in that
        // order.
        return new LikeInfo(cursor.getString(4), cursor.getString(1), cursor.getString(3)
                , cursor.getString(2), cursor.getInt(5));
    }
}
