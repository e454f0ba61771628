/*
 * Opens the SQLite file named by databaseName at schema version 12 and creates the like and effect
 * tables. A fresh install builds all three tables in onCreate. An upgrade creates only the tables
 * added after the old version: likeData when coming from below 11, and the two effect tables when
 * coming from below 12.
 */
package com.dalrivio.camera.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalrivio.camera.database.CameraEffectData;
import com.dalrivio.camera.database.RecordEffectLikeData;

public class DatabaseRoot extends SQLiteOpenHelper {

    private final static int DATABASE_VERSION = 12;

    /**
     * Static and mutable, so a change affects only helpers constructed afterwards.
     */
    public static String databaseName = "vecamera.db";

    public DatabaseRoot(final Context context) {
        super(context, databaseName, null, DATABASE_VERSION);
    }

    @Override
    public synchronized void close() {
        super.close();
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        RecordLikeData.createTable(db);
        CameraEffectData.createTable(db);
        RecordEffectLikeData.createTable(db);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // These checks are independent, so an upgrade from below 11 to 12 runs both blocks.
        if (oldVersion < 11 && newVersion >= 11) {
            RecordLikeData.createTable(db);
        }
        if (oldVersion < 12 && newVersion >= 12) {
            CameraEffectData.createTable(db);
            RecordEffectLikeData.createTable(db);
        }
    }
}
