/*
 * Declares the app's Room database over media, firmware-version and user tables and hands out
 * their DAOs; getInstance fetches the instance provided through a Hilt entry point on the
 * application.
 */
package com.altavan.sportdv.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.altavan.sportdv.SportApplication;
import com.altavan.sportdv.db.entity.FirmwareVersionBean;
import com.altavan.sportdv.db.entity.MediaBean;
import com.altavan.sportdv.di.DataBaseModule;
import com.altavan.user.bean.UserInfo;
import com.altavan.user.db.UserInfoDAO;

import dagger.hilt.android.EntryPointAccessors;

/**
 * The version must rise whenever these entities' schema changes; exportSchema false means no
 * schema file is written at build time.
 */
@Database(entities = {
        MediaBean.class,
        FirmwareVersionBean.class,
        UserInfo.class}, exportSchema = false, version = 20)
public abstract class LocalDataBase extends RoomDatabase {

    public abstract UserInfoDAO getUserInfoDAO();

    public abstract MediaInfoDAO getMediaInfoDAO();

    public abstract FirmwareDAO getFirmwareDAO();

    public static LocalDataBase getInstance() {
        return ((DataBaseModule.ApiServiceEntryPoint)EntryPointAccessors.fromApplication(SportApplication.getInstance(),
                DataBaseModule.ApiServiceEntryPoint.class)).getLocalDataBase();
    }
}
