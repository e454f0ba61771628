package com.rp.rpfiledatapool.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Stand-in for the V3 camera SDK: opens the downloaded file database read-only (null while it is
 * not there) and runs the queries of V3RPFileDao.
 */
public final class V3RPDBHelper {
    private V3RPDBHelper() {
    }

    public static SQLiteDatabase getDatabase() {
        if (V3RPDBInfo.path_local == null) {
            return null;
        }
        File f = new File(V3RPDBInfo.path_local, V3RPDBInfo.name);
        return f.isFile() ? SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY) : null;
    }

    public static Cursor executeQuery(SQLiteDatabase db, String sql) {
        return db.rawQuery(sql, null);
    }

    public static void close(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    public static void close(SQLiteDatabase db) {
        if (db != null) {
            db.close();
        }
    }
}
