/*
 * Stores MusicData rows in the importData table, each tagged with an int type, and reads them
 * back. A lazily created singleton is connected to the database by init, which puts a DatabaseRoot
 * in a static field; until init runs, insert3 does nothing and queryByType returns an empty list.
 * insert3 turns a MusicData into ContentValues through toContentValues. queryByType reads matching
 * rows back, newest index first, through cursorToMusicData. DatabaseRoot.onCreate calls
 * createTable.
 */
package com.dalrivio.music.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrivio.bean.MusicData;

import java.util.ArrayList;
import java.util.List;

public class ImportData {
    /**
     * Static and null until init runs; insert3 and queryByType check it before touching the
     * database.
     */
    public static DatabaseRoot databaseRoot;

    public static ImportData instance = null;

    public static ImportData getInstance() {
        if (instance == null) {
            instance = new ImportData();
        }
        return instance;
    }

    public void init(Context context) {
        // Uses the application context, so the helper is tied to the application and not to the
        // caller's Context; calling init again replaces the helper.
        databaseRoot = new DatabaseRoot(context.getApplicationContext());
    }

    public static void createTable(SQLiteDatabase database) {
        try {
            // Dropping first means any importData rows already present are lost whenever this
            // runs.
            database.execSQL("DROP TABLE IF EXISTS " + Sql.TABLE_NAME);
            // _index is an INTEGER PRIMARY KEY, so SQLite assigns it on insert, and queryByType
            // sorts on it to return the latest rows first.
            database.execSQL("CREATE TABLE " + Sql.TABLE_NAME + " ("
                    + Sql.INDEX + " INTEGER PRIMARY KEY,"
                    + Sql.URL + " TEXT,"
                    + Sql.DURATION + " INTEGER "
                    + "," + Sql.NAME + " TEXT"
                    + "," + Sql.TYPE + " INTEGER"
                    + ")");
        } catch (Exception e) {
            // Errors are printed and swallowed, so a failed statement leaves the table missing but
            // does not stop DatabaseRoot.onCreate.
            e.printStackTrace();
        }
    }

    public synchronized void insert3(MusicData o, @Import int type) {
        if (databaseRoot == null) {
            return;
        }
        SQLiteDatabase sqLiteDatabase = databaseRoot.getWritableDatabase();
        // _index is left out of the values, so SQLite picks the key for the new row.
        sqLiteDatabase.insert(Sql.TABLE_NAME, null, toContentValues(o, type));
    }

    public final ContentValues toContentValues(MusicData musicData, int type) {
        ContentValues values = new ContentValues();
        // The column named path receives the local path from getLocalPath.
        values.put(Sql.URL, musicData.getLocalPath());
        values.put(Sql.NAME, musicData.getName3());
        values.put(Sql.DURATION, musicData.getDuration());
        values.put(Sql.TYPE, type);
        return values;
    }

    /**
     * Returns a raw List of MusicData; it is empty, never null, when there is no helper, no
     * database or no matching row.
     */
    public synchronized List queryByType(@Import int type) {
        List items = new ArrayList();
        if (databaseRoot == null) {
            return items;
        }
        SQLiteDatabase db = databaseRoot.getReadableDatabase();
        if (db == null) {
            return items;
        }
        // The type is bound as a string argument. For example, type 2 becomes "2", and the INTEGER
        // column compares it as 2, so it matches rows whose _type is 2.
        String selection = Sql.TYPE + " = ? ";
        Cursor cursor = db.query(
                Sql.TABLE_NAME,  // The table to query
                null,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                new String[]{Integer.toString(type)},          // The values for the WHERE clause
                null,           // don't group the rows
                null,            // don't filter by row groups
                Sql.INDEX + " desc"               // The sort order
        );
        if (cursor != null) {
            // Column positions are looked up once before the loop and reused for every row.
            int urlIndex = cursor.getColumnIndex(Sql.URL);
            int nameIndex = cursor.getColumnIndex(Sql.NAME);
            int durationIndex = cursor.getColumnIndex(Sql.DURATION);
            while (cursor.moveToNext()) {
                items.add(cursorToMusicData(cursor, urlIndex, nameIndex, durationIndex));
            }
            cursor.close();
        }
        return items;
    }

    public final MusicData cursorToMusicData(Cursor cursor, int urlIndex, int nameIndex, int durationIndex) {
        // The stored path goes into the MusicData constructor; name and duration are set
        // afterwards from their columns.
        MusicData musicData = new MusicData(cursor.getString(urlIndex));
        musicData.setName(cursor.getString(nameIndex));
        musicData.setDuration(cursor.getInt(durationIndex));
        return musicData;
    }

    /**
     * Table and column names shared by createTable, toContentValues and the queries, so they stay
     * consistent.
     */
    public static class Sql {
        public static final String TABLE_NAME = "importData";

        public static final String INDEX = "_index";
        public static final String URL = "path";
        public static final String DURATION = "duration";
        public static final String TYPE = "_type";
        public static final String NAME = "name";
    }
}
