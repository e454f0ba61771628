/*
 * A shared single instance keeps the camera effects a user has marked as favourites in one SQLite
 * table. init must run first, because until then reads return null and writes return -1. Rows are
 * written by saveLike, found by getLikeByUrl, listed by getAllLikes and removed by deleteLike.
 * Every read goes through readEffectInfo, which blanks a local path whose file is missing.
 * saveLike deletes rows with the same url before writing, so a url is stored at most once, and the
 * first row that getLikeByUrl returns is the only one.
 */
package com.dalrivio.camera.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alvaza.base.lib.utils.FileUtils;
import com.dalrivio.camera.helper.DatabaseRoot;
import com.dalrivio.camera.model.EffectFilterInfo;
import com.dalrivio.camera.model.IApiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存拍摄特技收藏的数据库类
 */
public class RecordEffectLikeData {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    public static volatile RecordEffectLikeData instance;
    private static final String TABLE_NAME = "recordeffectlikedata";

    /**
     * Null until init is called; each method checks it first.
     */
    public DatabaseRoot databaseRoot;

    public static RecordEffectLikeData getInstance() {
        if (instance == null) {
            synchronized (RecordEffectLikeData.class) {
                if (instance == null) {
                    instance = new RecordEffectLikeData();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is used so no activity is kept alive by the database helper.
        databaseRoot = new DatabaseRoot(context.getApplicationContext());
    }

    public synchronized List<EffectFilterInfo> getAllLikes() {
        if (databaseRoot == null) {
            // This returns null, not an empty list, when init has not run.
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


    public synchronized EffectFilterInfo getLikeByUrl(String url) {
        // An empty or null url gives null without touching the database, as does an uninitialised
        // store.
        if (databaseRoot == null || TextUtils.isEmpty(url)) {
            return null;
        }
        SQLiteDatabase db = databaseRoot.getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, "_url" + " = ? ", new String[]{url}, null, null, null);
        try {
            EffectFilterInfo model = null;
            if (cursor != null && !cursor.isClosed()) {
                // Only the first match is read, because saveLike leaves at most one row per url.
                if (cursor.moveToFirst()) {
                    model = readEffectInfo(cursor);
                }
                cursor.close();
            }
            db.close();
            return model;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This null is returned when the query or the read throws; no match also gives null,
        // through model above.
        return null;
    }

    public final synchronized EffectFilterInfo readEffectInfo(Cursor cursor) {
        // Columns are looked up by name, and the constructor receives name, url, cover, time and
        // type in that order.
        EffectFilterInfo info = new EffectFilterInfo(
                cursor.getString(cursor.getColumnIndex("_name")),
                cursor.getString(cursor.getColumnIndex("_url")),
                cursor.getString(cursor.getColumnIndex("_cover")),
                cursor.getLong(cursor.getColumnIndex("_timeunix")),
                cursor.getString(cursor.getColumnIndex("_type"))
        );
        info.setLocalPath(cursor.getString(cursor.getColumnIndex("_local")));
        // A missing local file turns the path into an empty string.
        if (!FileUtils.isExist(info.getLocalPath()))
            info.setLocalPath("");
        return info;
    }


    public long saveLike(IApiInfo model) {
        if (databaseRoot != null) {
            SQLiteDatabase db = databaseRoot.getWritableDatabase();
            try {
                // Removing earlier rows for this url keeps favourites unique by url, since _index
                // is the only key.
                deleteByUrl(db, model.getFile());
                ContentValues values = new ContentValues();
                values.put("_url", model.getFile());
                values.put("_local", model.getLocalPath());
                values.put("_name", model.getName());
                values.put("_timeunix", Long.valueOf(model.getUpdatetime()));
                // The model must be an EffectFilterInfo; any other type throws, the exception is
                // caught and -1 is returned.
                values.put("_type", ((EffectFilterInfo) model).getType());

                values.put("_cover", model.getCover());
                long rowsid = db.replace(TABLE_NAME, "_url" + " =  " + model.getFile(), values);
                db.close();
                return rowsid;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returned when the store is not initialised or the save threw.
        return -1;
    }


    public final int deleteByUrl(SQLiteDatabase db, String url) {
        return db.delete(TABLE_NAME, "_url" + " = ?", new String[]{url});
    }

    /**
     * Returns the number of rows removed, 0 when the url was not a favourite, or -1 before init.
     */
    public int deleteLike(String url) {
        if (databaseRoot == null) {
            return -1;
        }
        SQLiteDatabase db = databaseRoot.getWritableDatabase();
        int rowsid = deleteByUrl(db, url);
        db.close();
        return rowsid;
    }


    public static void createTable(SQLiteDatabase db) {
        // The existing table is dropped first, so recreating it erases every saved favourite.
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
