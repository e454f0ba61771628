/*
 * Stores one record per downloaded filter url in a small SQLite database behind a lazily created
 * process-wide instance. initialize must run before any read or write and close undoes it; every
 * accessor is synchronized on the instance, so opening and closing cannot overlap a query. update
 * writes a record by trying an update on the url and inserting when no row matched. recordUsage
 * stamps the last use and removeByUrl deletes. createTable builds the table the first time the
 * helper opens the file.
 */
package com.dalrivio.publik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalrivio.camera.model.WebFilterInfo;

/**
 * The downloaded lookup filters, one row a url, with the local file and the server's update time.
 */
public class FilterData {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    public static volatile FilterData instance;
    private static final String DATABASE_NAME = "vefilter.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "filterdata";

    /**
     * Null until initialize is called and again after close. Until then reads return null and
     * writes return -1.
     */
    private DatabaseRoot databaseRoot;

    public static FilterData getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from
            // creating two instances.
            synchronized (FilterData.class) {
                if (instance == null) {
                    instance = new FilterData();
                }
            }
        }
        return instance;
    }

    public synchronized void initialize(Context context) {
        if (databaseRoot == null) {
            // Uses the application context so the helper does not hold on to an Activity. A second
            // call keeps the first helper.
            databaseRoot = new DatabaseRoot(context.getApplicationContext());
        }
    }

    public synchronized void close() {
        if (databaseRoot != null) {
            databaseRoot.close();
            // Cleared so later calls act as uninitialized, and a new initialize can open the
            // database again.
            databaseRoot = null;
        }
    }

    public synchronized WebFilterInfo queryByUrl(String url) {
        if (databaseRoot == null || url == null) {
            return null;
        }
        // Opening the database here creates the table on first use through onCreate.
        SQLiteDatabase db = databaseRoot.getWritableDatabase();
        // The cursor is closed by try-with-resources on every return path.
        try (Cursor cursor = db.query(TABLE_NAME, null, "_url = ?", new String[]{url}, null, null, null)) {
            // _url is UNIQUE, so at most one row can match.
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Columns are looked up by name, so their order in the table does not matter.
            return new WebFilterInfo(
                    cursor.getInt(cursor.getColumnIndex("_index")),
                    cursor.getString(cursor.getColumnIndex("_url")),
                    cursor.getString(cursor.getColumnIndex("_cover")),
                    cursor.getString(cursor.getColumnIndex("_name")),
                    cursor.getString(cursor.getColumnIndex("_local")),
                    cursor.getLong(cursor.getColumnIndex("_timeunix")));
        }
    }

    /**
     * Writes the filter's record, replacing the one with the same url. Returns the number of rows
     * changed or the new row id, or -1 when uninitialized.
     */
    public synchronized long update(WebFilterInfo info) {
        if (databaseRoot == null || info == null) {
            return -1;
        }
        SQLiteDatabase db = databaseRoot.getWritableDatabase();
        // _index is left out so an insert gets a new primary key, and _lastuse is left out so an
        // update keeps the stored usage time.
        ContentValues values = new ContentValues();
        values.put("_url", info.getUrl());
        values.put("_local", info.getLocalPath());
        values.put("_name", info.getName());
        values.put("_cover", info.getCover());
        values.put("_timeunix", info.getUpdatetime());
        // Example: the first save of a url updates 0 rows and falls through to insert, which
        // returns the new row id; saving it again returns 1.
        int rows = db.update(TABLE_NAME, values, "_url = ?", new String[]{info.getUrl()});
        if (rows > 0) {
            return rows;
        }
        // SQLiteDatabase.insert returns -1 on failure, the same value as the uninitialized case.
        return db.insert(TABLE_NAME, null, values);
    }

    /**
     * Same as update.
     */
    public long saveFilter(WebFilterInfo info) {
        return update(info);
    }

    /**
     * Stamps the filter's record with the time it was last applied.
     */
    public synchronized int recordUsage(String url) {
        if (databaseRoot == null || url == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("_lastuse", System.currentTimeMillis());
        // Only changes a row that already exists; a url with no record returns 0.
        return databaseRoot.getWritableDatabase().update(TABLE_NAME, values, "_url = ?", new String[]{url});
    }

    public synchronized int removeByUrl(String url) {
        if (databaseRoot == null || url == null) {
            return -1;
        }
        // Returns the number of rows deleted, 0 or 1 given the unique url.
        return databaseRoot.getWritableDatabase().delete(TABLE_NAME, "_url = ?", new String[]{url});
    }

    public static void createTable(SQLiteDatabase db) {
        StringBuilder createTable = new StringBuilder();
        createTable.append("CREATE TABLE IF NOT EXISTS ");
        createTable.append(TABLE_NAME);
        createTable.append(" (");
        createTable.append("_index INTEGER PRIMARY KEY,");
        // UNIQUE on _url is what keeps one record per url, which queryByUrl and update rely on.
        createTable.append("_url").append(" TEXT UNIQUE").append(" ,");
        createTable.append("_local").append(" TEXT").append(" ,");
        createTable.append("_name").append(" TEXT").append(" ,");
        createTable.append("_cover").append(" TEXT").append(" ,");
        createTable.append("_timeunix").append(" LONG").append(" ,");
        createTable.append("_lastuse").append(" LONG");
        createTable.append(" )");
        db.execSQL(createTable.toString());
    }

    /**
     * onCreate runs only when the database file is first created; with version 1, onUpgrade is not
     * called.
     */
    private static class DatabaseRoot extends SQLiteOpenHelper {
        DatabaseRoot(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
