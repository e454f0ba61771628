/*
 * Base for the resource tables: each subclass names one table and a key function, and all of them
 * share one static SQLiteOpenHelper over one database file. A record is turned into JSON with the
 * editor's Gson wrapper and stored under the key keyOf gives, stamped with the time of the write,
 * which orders queryAll newest first. Every operation gets the database through open, which builds
 * the helper lazily; while no context is known, operations return false, null or an empty list.
 */
package com.pelvovik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvovik.api.SdkEntry;
import com.pelvovik.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of the editor's resource database: one row a record (a downloaded style, effect,
 * transition, font...), kept as JSON under its key with the time it was written. The database
 * opens on first use with the editor's context (SdkEntry.mContext), or the one init gives.
 */
public abstract class JsonRecordData<T> {

    private static final String DB_NAME = "editor_resources.db";
    private static final int DB_VERSION = 1;
    private static final String KEY = "record_key";
    private static final String TIME = "update_time";
    private static final String DATA = "data";
    /**
     * onCreate creates only these tables, so a subclass's table name must appear in this list.
     */
    private static final String[] TABLES = {"sub", "sticker", "local_sticker", "history_sticker", "word",
            "effect", "history_effect", "transition", "font", "filter"};

    /**
     * Static, so every subclass instance shares one helper and one connection.
     */
    private static Helper helper;

    private final String table;
    private final Class<T> type;

    protected JsonRecordData(String table, Class<T> type) {
        this.table = table;
        this.type = type;
    }

    /** The key a record is stored under. */
    protected abstract String keyOf(T record);

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String table : TABLES) {
                db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + KEY + " TEXT PRIMARY KEY, "
                        + TIME + " INTEGER, " + DATA + " TEXT)");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public void init(Context context) {
        open(context);
    }

    /**
     * The context matters only on the first call that builds the helper; after that the cached
     * helper returns the database it already opened.
     */
    private static synchronized SQLiteDatabase open(Context context) {
        if (helper == null) {
            // Falls back to SdkEntry.mContext, so reads and writes work without init once that
            // field is set.
            Context ctx = context != null ? context : SdkEntry.mContext;
            if (ctx == null) {
                return null;
            }
            helper = new Helper(ctx.getApplicationContext());
        }
        return helper.getWritableDatabase();
    }

    private SQLiteDatabase db() {
        return open(null);
    }

    /**
     * Writes the record, replacing the one with the same key.
     */
    public boolean replace(T record) {
        SQLiteDatabase db = db();
        // A record whose key is null is refused rather than stored.
        if (db == null || record == null || keyOf(record) == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(KEY, keyOf(record));
        // queryAll sorts on this time, so rewriting a record moves it to the front.
        values.put(TIME, System.currentTimeMillis());
        values.put(DATA, Gson.getInstance().getGson().toJson(record));
        // CONFLICT_REPLACE removes the row with the same key and inserts the new one; -1 means the
        // insert failed.
        return db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    public boolean insert(T record) {
        return replace(record);
    }

    public boolean insertOrReplace(T record) {
        return replace(record);
    }

    public void saveAll(List<? extends T> records) {
        SQLiteDatabase db = db();
        if (db == null || records == null) {
            return;
        }
        // One transaction for the whole batch; records that replace refuses are skipped without
        // failing the others.
        db.beginTransaction();
        try {
            for (T record : records) {
                replace(record);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public T query(String key) {
        SQLiteDatabase db = db();
        if (db == null || key == null) {
            return null;
        }
        try (Cursor cursor = db.query(table, new String[]{DATA}, KEY + "=?", new String[]{key}, null, null, null)) {
            return cursor.moveToFirst() ? fromJson(cursor.getString(0)) : null;
        }
    }

    /**
     * All records, the latest written first; at most limit of them (0 for all).
     */
    protected ArrayList<T> queryAll(int limit) {
        ArrayList<T> list = new ArrayList<>();
        SQLiteDatabase db = db();
        if (db == null) {
            return list;
        }
        try (Cursor cursor = db.query(table, new String[]{DATA}, null, null, null, null, TIME + " DESC",
                limit > 0 ? String.valueOf(limit) : null)) {
            while (cursor.moveToNext()) {
                T record = fromJson(cursor.getString(0));
                // Rows that no longer parse are left out, so the list can be shorter than the
                // limit.
                if (record != null) {
                    list.add(record);
                }
            }
        }
        return list;
    }

    public ArrayList<T> queryAll() {
        return queryAll(0);
    }

    public boolean delete(String key) {
        SQLiteDatabase db = db();
        // True only when a row with this key was removed.
        return db != null && key != null && db.delete(table, KEY + "=?", new String[]{key}) > 0;
    }

    private T fromJson(String json) {
        try {
            return Gson.getInstance().getGson().fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Closes the shared database; the next use opens it again.
     */
    public static synchronized void close() {
        // Only the helper is dropped, and the context that init gave is not kept, so the next open
        // falls back to SdkEntry.mContext.
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }
}
