/*
 * Reads the rows of the DCF table from an SQLite file in the cache directory into Ek7000ProDBModel
 * objects. One shared instance holds the database handle. Each query first reopens the file, but
 * only when external storage is mounted.
 */
package com.altavan.sportdv.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.blankj.utilcode.util.PathUtils;
import com.altavan.sportdv.bean.device.Ek7000ProDBModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DBManager {

    public SQLiteDatabase database;

    public static DBManager instance = null;

    public static DBManager getInstance() {

        if (instance == null) {
            instance = new DBManager();
        }
        return instance;
    }

    public final boolean isExternalStorageMounted() {

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            return true;
        }

        return false;
    }

    /**
     * Fixed once when the class loads, in a Mstart folder under the cache path PathUtils returns.
     */
    public static String dbPath = PathUtils.getCachePathExternalFirst() + File.separator + "Mstart/tmp.db";

    /**
     * Closes the handle from an earlier call before opening, creating the file if absent. When
     * storage is not mounted, the previous handle, possibly null, is left as it was.
     */
    public void openDatabase() {

        if (isExternalStorageMounted()) {

            if (database != null && database.isOpen()) {
                database.close();
            }

            database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
        }
    }

    /**
     * Builds one Ek7000ProDBModel per row in cursor order; an empty table gives an empty list. Any
     * exception, including having no open database, gives null rather than an empty list.
     */
    public List queryDcfList() {

        List dataList = new ArrayList<>();

        openDatabase();

        Cursor cursor = null;

        try {

            cursor = database.rawQuery(" select *  from DCF", null);

            while (cursor.moveToNext()) {

                String ID = cursor.getString(cursor.getColumnIndex("ID"));

                String fileName = cursor.getString(cursor.getColumnIndex("fileName"));

                String subFileName = cursor.getString(cursor.getColumnIndex("subFileName"));

                String thumbpath = cursor.getString(cursor.getColumnIndex("thumbpath"));

                int time = cursor.getInt(cursor.getColumnIndex("time"));

                long size = cursor.getLong(cursor.getColumnIndex("size"));

                int mFileType = cursor.getInt(cursor.getColumnIndex("type"));

                Ek7000ProDBModel model = new Ek7000ProDBModel();

                model.setID(ID);

                model.setFileName(fileName);

                model.setSubfilename(subFileName);

                model.setThumbpath(thumbpath);

                model.setTime(time);

                model.setSize(size);

                model.setType(mFileType);

                dataList.add(model);
            }

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();

            if (cursor != null) {
                cursor.close();
            }

            return null;
        }


        return dataList;
    }
}
