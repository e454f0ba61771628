/*
 * A shared single instance keeps records of downloaded camera effects in one SQLite table. init
 * must run first, because until then getAllEffects returns null and saveEffect returns -1.
 * getAllEffects turns every row into an EffectFilterInfo through readEffectInfo, which blanks the
 * local path when that file no longer exists. saveEffect removes any row with the same url before
 * writing, so each url keeps at most one row. createTable drops the table and builds it again, so
 * every stored record is lost.
 */
package com.dalrivio.camera.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvaza.base.lib.utils.FileUtils;
import com.dalrivio.camera.helper.DatabaseRoot;
import com.dalrivio.camera.model.EffectFilterInfo;
import com.dalrivio.camera.model.IApiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 拍摄页，特技下载记录的数据库类
 */
public class CameraEffectData {
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    public static volatile CameraEffectData instance;
    private static final String TABLE_NAME = "cameraeffectdata";

    /**
     * Stays null until init is called, and every public method checks it before using the
     * database.
     */
    public DatabaseRoot databaseRoot;

    public static CameraEffectData getInstance() {
        if (instance == null) {
            synchronized (CameraEffectData.class) {
                if (instance == null) {
                    instance = new CameraEffectData();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is kept so the database helper does not hold on to an activity.
        databaseRoot = new DatabaseRoot(context.getApplicationContext());
    }

    public synchronized List<EffectFilterInfo> getAllEffects() {
        if (databaseRoot == null) {
            // This returns null rather than an empty list, so callers can tell an uninitialised
            // store from a table with no rows.
            return null;
        }
        List<EffectFilterInfo> effectList = new ArrayList<>();
        SQLiteDatabase db = databaseRoot.getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        try {
            if (cursor != null && !cursor.isClosed()) {
                while (cursor.moveToNext()) {
                    EffectFilterInfo info = readEffectInfo(cursor);
                    effectList.add(info);
                }
                cursor.close();
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return effectList;

    }


    public final synchronized EffectFilterInfo readEffectInfo(Cursor cursor) {
        // Columns are found by name, so their order in the table does not matter; the constructor
        // takes name, url, cover, time and type in that order.
        EffectFilterInfo info = new EffectFilterInfo(
                cursor.getString(cursor.getColumnIndex("_name")),
                cursor.getString(cursor.getColumnIndex("_url")),
                cursor.getString(cursor.getColumnIndex("_cover")),
                cursor.getLong(cursor.getColumnIndex("_timeunix")),
                cursor.getString(cursor.getColumnIndex("_type"))
        );
        info.setLocalPath(cursor.getString(cursor.getColumnIndex("_local")));
        // A path whose file has gone is replaced by an empty string, so callers never receive a
        // stale location.
        if (!FileUtils.isExist(info.getLocalPath()))
            info.setLocalPath("");
        return info;
    }


    public long saveEffect(IApiInfo item) {
        if (databaseRoot != null) {
            SQLiteDatabase db = databaseRoot.getWritableDatabase();
            try {
                // Deleting by url first keeps a single row per url, since _index is the table's
                // only key.
                deleteByUrl(db, item.getFile());
                ContentValues values = new ContentValues();
                values.put("_url", item.getFile());
                values.put("_local", item.getLocalPath());
                values.put("_name", item.getName());
                values.put("_timeunix", Long.valueOf(item.getUpdatetime()));
                // The item must be an EffectFilterInfo; any other IApiInfo throws here, the
                // exception is caught and -1 is returned.
                values.put("_type", ((EffectFilterInfo) item).getType());

                values.put("_cover", item.getCover());
                long rowsid = db.replace(TABLE_NAME, "_url" + " =  " + item.getFile(), values);
                db.close();
                return rowsid;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This -1 covers both an uninitialised store and a save that threw.
        return -1;
    }


    public final int deleteByUrl(SQLiteDatabase db, String url) {
        return db.delete(TABLE_NAME, "_url" + " = ?", new String[]{url});
    }


    public static void createTable(SQLiteDatabase db) {
        // The drop runs first, so calling this on an existing database erases all stored effects.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        StringBuilder createTable = new StringBuilder();
        createTable.append("CREATE TABLE ");
        createTable.append(TABLE_NAME);
        createTable.append(" (");
        createTable.append("_index INTEGER PRIMARY KEY,");
        createTable.append("_url").append(" TEXT ").append(" ,");
        createTable.append("_local").append(" TEXT").append(" ,");
        createTable.append("_name").append(" TEXT").append(" ,");
        createTable.append("_type").append(" TEXT").append(" ,");
        createTable.append("_timeunix").append(" LONG").append(" ,");
        createTable.append("_cover").append(" TEXT");
        createTable.append(" )");

        db.execSQL(createTable.toString());
    }

}
