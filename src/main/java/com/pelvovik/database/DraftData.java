/*
 * Stores editing drafts in their own SQLite file, each draft one row holding its parcel bytes and
 * its update time. Callers get the singleton, call init once with a context, then insert, update,
 * query or delete; before init, or after close, every method returns -1, 0, null or an empty list
 * without touching the database. A draft is written by parceling the ShortVideoInfoImp and read
 * back through its CREATOR, with the row id set back onto the object. The public methods that
 * touch the database synchronize on the one instance, so calls from different threads run one at a
 * time.
 */
package com.pelvovik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Parcel;

import com.pelvovik.api.IShortVideoInfo;
import com.pelvovik.model.ShortVideoInfoImp;

import java.util.ArrayList;

/**
 * The draft box: one row a draft, the draft itself stored as its parcel.
 */
public class DraftData {

    private static final String DB_NAME = "drafts.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "draft";
    /**
     * Autoincrement row id; reads copy it onto the draft through setId, and update and delete
     * match on it.
     */
    private static final String ID = "_id";
    private static final String UPDATE_TIME = "update_time";
    private static final String DATA = "data";

    private static DraftData instance;

    public static synchronized DraftData getInstance() {
        if (instance == null) {
            instance = new DraftData();
        }
        return instance;
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            // Runs only when the file does not exist yet; the data column is a BLOB because it
            // holds raw parcel bytes.
            database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + UPDATE_TIME + " INTEGER, " + DATA + " BLOB)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        }
    }

    private Helper helper;
    private SQLiteDatabase db;

    /**
     * Opens the draft box on first use; later calls keep it open.
     */
    public synchronized void init(Context context) {
        // A second init while the database is open keeps the first helper, so a context passed
        // later is ignored.
        if (db != null && db.isOpen()) {
            return;
        }
        // The application context keeps the long-lived helper from holding on to the caller's
        // activity.
        helper = new Helper(context.getApplicationContext());
        db = helper.getWritableDatabase();
    }

    public synchronized void close() {
        if (helper != null) {
            helper.close();
        }
        // Clearing db sends every later call down its null branch until init runs again.
        db = null;
        helper = null;
    }

    private static byte[] marshall(ShortVideoInfoImp info) {
        Parcel parcel = Parcel.obtain();
        // The parcel goes back to the pool in finally, even when writeToParcel throws.
        try {
            info.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    private static ShortVideoInfoImp unmarshall(int id, byte[] data) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(data, 0, data.length);
            // unmarshall leaves the position at the end of the data, so it is rewound for
            // createFromParcel to read from the first byte.
            parcel.setDataPosition(0);
            ShortVideoInfoImp info = ShortVideoInfoImp.CREATOR.createFromParcel(parcel);
            // The id comes from the row, so the returned draft carries the key that update and
            // delete need.
            info.setId(id);
            return info;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            parcel.recycle();
        }
    }

    /**
     * @return the new draft's id, -1 when it could not be stored
     */
    public synchronized int insert(ShortVideoInfoImp info) {
        if (db == null || info == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put(UPDATE_TIME, info.getUpdateTime());
        values.put(DATA, marshall(info));
        // SQLiteDatabase.insert returns -1 on failure; the long row id is narrowed to int.
        return (int) db.insert(TABLE, null, values);
    }

    /**
     * @return the number of drafts rewritten (0 or 1)
     */
    public synchronized long update(ShortVideoInfoImp info) {
        if (db == null || info == null) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put(UPDATE_TIME, info.getUpdateTime());
        values.put(DATA, marshall(info));
        // Matches the row on info.getId(), so info must come from a read or carry the id insert
        // returned; an id with no row rewrites nothing and gives 0.
        return db.update(TABLE, values, ID + " = ?", new String[]{Integer.toString(info.getId())});
    }

    public synchronized int delete(int id) {
        if (db == null) {
            return 0;
        }
        return db.delete(TABLE, ID + " = ?", new String[]{Integer.toString(id)});
    }

    public synchronized void deleteAll() {
        if (db != null) {
            db.delete(TABLE, null, null);
        }
    }

    public synchronized ShortVideoInfoImp queryOne(int id) {
        if (db == null) {
            return null;
        }
        try (Cursor cursor = db.query(TABLE, new String[]{ID, DATA}, ID + " = ?",
                new String[]{Integer.toString(id)}, null, null, null)) {
            if (cursor.moveToFirst()) {
                return unmarshall(cursor.getInt(0), cursor.getBlob(1));
            }
        }
        return null;
    }

    /**
     * A fresh copy of the stored draft (apart from the one the caller holds).
     */
    public ShortVideoInfoImp queryById(int id) {
        return queryOne(id);
    }

    /**
     * All drafts, the last changed first.
     */
    public synchronized ArrayList<IShortVideoInfo> getAll() {
        ArrayList<IShortVideoInfo> list = new ArrayList<>();
        if (db == null) {
            return list;
        }
        try (Cursor cursor = db.query(TABLE, new String[]{ID, DATA}, null, null, null, null,
                UPDATE_TIME + " DESC, " + ID + " DESC")) {
            while (cursor.moveToNext()) {
                ShortVideoInfoImp info = unmarshall(cursor.getInt(0), cursor.getBlob(1));
                if (info != null) {
                    list.add(info);
                }
            }
        }
        return list;
    }

    public synchronized ShortVideoInfoImp getLast() {
        ArrayList<IShortVideoInfo> all = getAll();
        // Index 0 of getAll's newest-first list is the last changed draft, and the cast holds
        // because getAll adds only ShortVideoInfoImp; calling the synchronized getAll from here
        // works because Java monitors are reentrant.
        return all.isEmpty() ? null : (ShortVideoInfoImp) all.get(0);
    }
}
