/*
 * Opens the SQLite file named by databaseName at schema version 1 and, when the file is first
 * created, builds the MusicLikeData and ImportData tables. MusicLikeData and ImportData each hold
 * their own instance of this helper over the same file.
 */
package com.dalrivio.music.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

public class DatabaseRoot extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    public static String databaseName = "veMusic." + "db";

    public DatabaseRoot(@Nullable Context context) {
        super(context, databaseName, null, DATABASE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    @Override
    public synchronized void close() {
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Because onCreate builds both tables, whichever helper opens the file first also creates
        // the other helper's table.
        MusicLikeData.createTable(database);
        ImportData.createTable(database);
    }
}
