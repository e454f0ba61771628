package com.dalrivio.publik.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The fonts (TTF) the shared editor UI downloaded, one row per font code with its stored record.
 */
public class TTFData {
    private static final String DB_NAME = "ttf.db";
    private static final int DB_VERSION = 1;

    private static TTFData instance;

    private Helper helper;

    public static synchronized TTFData getInstance() {
        if (instance == null) {
            instance = new TTFData();
        }
        return instance;
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS ttf (code TEXT PRIMARY KEY, update_time INTEGER, data TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Opens the font list on first use; later calls keep it open.
     */
    public synchronized void init(Context context) {
        if (helper == null) {
            helper = new Helper(context.getApplicationContext());
            helper.getWritableDatabase();
        }
    }

    public synchronized void close() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }
}
