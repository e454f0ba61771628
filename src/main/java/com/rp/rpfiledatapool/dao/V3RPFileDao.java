/*
 * Reads file records from the CdrFile table through V3RPDBHelper, either as a row count or as
 * lists of V3RPFile sorted newest first by time. Each public query builds an SQL string and hands
 * it to one of two private helpers, which get the database, run the query, read the rows, then
 * close the cursor and the database before returning.
 */
package com.rp.rpfiledatapool.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rp.rpfiledatapool.db.V3RPDBHelper;
import com.rp.rpfiledatapool.model.V3RPFile;

import java.util.ArrayList;
import java.util.List;

public class V3RPFileDao {

    /**
     * Returns 0 when no database is available or the SQL is empty; otherwise it reads column 0 of
     * the first row.
     */
    private int getAllFilesCountWithSQL(String sql){
        int count = 0;
        SQLiteDatabase db = V3RPDBHelper.getDatabase();
        if (db == null || sql == null || "".equals(sql)){
            return count;
        }
        Cursor cursor = V3RPDBHelper.executeQuery(db, sql);
        cursor.moveToFirst();
        count = cursor.getInt(0);
        V3RPDBHelper.close(cursor);
        V3RPDBHelper.close(db);
        return count;
    }

    /**
     * Returns null rather than an empty list when no database is available, so callers must check
     * for null.
     */
    private List<V3RPFile> getFilesWithSQL(String sql){
        SQLiteDatabase db = V3RPDBHelper.getDatabase();
        if (db == null || sql == null || "".equals(sql)){
            return null;
        }

        List<V3RPFile> rpFileList = new ArrayList<>();
        Cursor cursor = V3RPDBHelper.executeQuery(db, sql);
        while (cursor.moveToNext()){
            // create a file
            String re_name = cursor.getString(0);
            long re_time = cursor.getLong(1);
            String re_path = cursor.getString(2);
            String re_type = cursor.getString(3);
            V3RPFile rpFile = new V3RPFile(re_name, re_time, re_path, re_type);
            rpFileList.add(rpFile);
            // return value is unused
            rpFile.toString();
        }
        V3RPDBHelper.close(cursor);
        V3RPDBHelper.close(db);
        return rpFileList;
    }

    public int getAllFilesCount(){
        // all files count
        String sql = "SELECT COUNT(*) FROM CdrFile";
        return this.getAllFilesCountWithSQL(sql);
    }

    public List<V3RPFile> getAllFilesOrderByTime(){
        // files order by time desc
        String sql = "SELECT * FROM CdrFile ORDER BY time DESC";
        return this.getFilesWithSQL(sql);
    }

    public List<V3RPFile> getFilesOrderByTimeIndexAndLength(int index, int length){
        // files limit order by time from index to index+length desc
        String sql = "SELECT * FROM CdrFile ORDER BY time DESC LIMIT " + length + " OFFSET " + index;
        return this.getFilesWithSQL(sql);
    }

    public List<V3RPFile> getFilesOrderByTimeWithLength(int length){
        // files limit order by time from 0 length desc
        return this.getFilesOrderByTimeIndexAndLength(0,length);
    }
}
