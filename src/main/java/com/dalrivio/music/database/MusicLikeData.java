/*
 * Keeps MusicData entries in the musiclikeData table, each tagged with an int type, and supports
 * adding, deleting by url and listing by type. A lazily created singleton gets its DatabaseRoot
 * from init and keeps it in a static field; until then insert4 does nothing, delete returns -1 and
 * queryByType returns an empty list. toContentValues and cursorToMusicData convert between
 * MusicData and rows. Every entry read back is marked as collected. DatabaseRoot.onCreate calls
 * createTable.
 */
package com.dalrivio.music.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrivio.bean.MusicData;

import java.util.ArrayList;

public class MusicLikeData {
    /**
     * Static and null until init runs; every public read or write checks it before opening the
     * database.
     */
    public static DatabaseRoot databaseRoot;

    public static MusicLikeData instance = null;

    public static MusicLikeData getInstance() {
        if (instance == null) {
            instance = new MusicLikeData();
        }
        return instance;
    }

    public void init(Context context) {
        // Uses the application context so the helper does not depend on the caller's Context;
        // calling init again replaces the helper.
        databaseRoot = new DatabaseRoot(context.getApplicationContext());
    }

    public static void createTable(SQLiteDatabase database) {
        try {
            // Dropping first means any rows already in musiclikeData are lost whenever this runs.
            database.execSQL("DROP TABLE IF EXISTS " + Sql.TABLE_NAME);
            // _index is an INTEGER PRIMARY KEY, so SQLite assigns it on insert and queryByType can
            // order by it to show the latest rows first.
            database.execSQL("CREATE TABLE " + Sql.TABLE_NAME + " ("
                    + Sql.INDEX + " INTEGER PRIMARY KEY,"
                    + Sql.URL + " TEXT,"
                    + Sql.DURATION + " INTEGER "
                    + "," + Sql.NAME + " TEXT"
                    + "," + Sql.COVER + " TEXT"
                    + "," + Sql.TYPE + " INTEGER"
                    + ")");
        } catch (Exception e) {
            // Errors are printed and swallowed, so a failed statement leaves the table missing
            // without stopping DatabaseRoot.onCreate.
            e.printStackTrace();
        }
    }

    public synchronized void insert4(MusicData o, @Import int type) {
        if (databaseRoot == null) {
            return;
        }
        SQLiteDatabase sqLiteDatabase = databaseRoot.getWritableDatabase();
        // _index is left out of the values, so SQLite picks the key for the new row.
        sqLiteDatabase.insert(Sql.TABLE_NAME, null, toContentValues(o, type));
    }

    public final synchronized int deleteByUrl(SQLiteDatabase db, String url) {
        // The literal column name matches Sql.URL; the result is the number of rows removed, 0
        // when none match.
        return db.delete(Sql.TABLE_NAME, "url = ?", new String[]{url});
    }

    public synchronized int delete(String url) {
        if (databaseRoot == null) {
            // -1 marks a helper that was never initialised, which keeps it apart from 0 rows
            // deleted.
            return -1;
        }
        SQLiteDatabase sqLiteDatabase = databaseRoot.getWritableDatabase();
        int delete = deleteByUrl(sqLiteDatabase, url);
        // The database is closed after the delete; the next getWritableDatabase or
        // getReadableDatabase call on the helper opens it again.
        sqLiteDatabase.close();
        return delete;
    }

    public final ContentValues toContentValues(MusicData musicData, int type) {
        ContentValues values = new ContentValues();
        // Adding "" turns each value into a string, so a null url, cover or name is stored as the
        // text null and not as SQL NULL.
        values.put(Sql.URL, musicData.getUrlPath() + "");
        values.put(Sql.COVER, musicData.getCover() + "");
        values.put(Sql.NAME, musicData.getName3() + "");
        values.put(Sql.DURATION, musicData.getDuration());
        values.put(Sql.TYPE, type);
        return values;
    }

    /**
     * Returns a raw ArrayList of MusicData, newest _index first; it is empty, never null, when
     * there is no helper, no database or no match.
     */
    public synchronized ArrayList queryByType(@Import int type) {
        ArrayList items = new ArrayList();
        if (databaseRoot == null) {
            return items;
        }
        SQLiteDatabase db = databaseRoot.getReadableDatabase();
        if (db == null) {
            return items;
        }
        // The type is bound as a string argument, for example 3 becomes "3", and the INTEGER
        // column compares it as 3.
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
            int coverIndex = cursor.getColumnIndex(Sql.COVER);
            while (cursor.moveToNext()) {
                items.add(cursorToMusicData(cursor, urlIndex, nameIndex, durationIndex, coverIndex));
            }
            cursor.close();
        }
        return items;
    }

    public final MusicData cursorToMusicData(Cursor cursor, int urlIndex, int nameIndex, int durationIndex, int coverIndex) {
        // The url and name go into the two-argument constructor; duration and cover are set
        // afterwards.
        MusicData musicData = new MusicData(cursor.getString(urlIndex), cursor.getString(nameIndex));
        musicData.setDuration(cursor.getInt(durationIndex));
        musicData.setCover(cursor.getString(coverIndex));
        // Any row read from this table comes back flagged as collected.
        musicData.setCollected(true);
        return musicData;
    }

    /**
     * Table and column names used by createTable, toContentValues and queryByType.
     */
    public static class Sql {
        public static final String TABLE_NAME = "musiclikeData";

        public static final String INDEX = "_index";
        public static final String URL = "url";
        public static final String DURATION = "duration";
        public static final String TYPE = "_type";
        public static final String NAME = "name";
        public static final String COVER = "cover";
    }

}
