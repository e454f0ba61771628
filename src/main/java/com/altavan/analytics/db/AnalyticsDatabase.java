/*
 * Declares the Room database that holds the page, login and work-time event tables at schema
 * version 2, with one DAO accessor for each table.
 */
package com.altavan.analytics.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.altavan.analytics.bean.LoginEvent;
import com.altavan.analytics.bean.PageEvent;
import com.altavan.analytics.bean.WorkTimeEvent;

@Database(entities = {PageEvent.class, LoginEvent.class, WorkTimeEvent.class},
        version = 2, exportSchema = false)
public abstract class AnalyticsDatabase extends RoomDatabase {

    public abstract PageEventDAO getPageEventDAO();
    public abstract LoginEventDAO getLoginEventDAO();
    public abstract WorkTimeDAO getWorkTimeDAO();
}
