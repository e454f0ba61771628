/*
 * Builds the app's Room database and hands out its DAOs. provideDataBase opens the database file,
 * and each DAO method reads its DAO from a LocalDataBase passed in, so the database must be built
 * before any DAO is asked for. ApiServiceEntryPoint lets code outside injection reach the same
 * singleton-component database.
 */
package com.altavan.sportdv.di;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.altavan.commlib.LogUtil;
import com.altavan.commlib.keeper.AppConfigKeeper;
import com.altavan.sportdv.SportApplication;
import com.altavan.sportdv.db.FirmwareDAO;
import com.altavan.sportdv.db.LocalDataBase;
import com.altavan.sportdv.db.MediaInfoDAO;
import com.altavan.sportdv.utils.SPUtils;
import com.altavan.user.db.UserInfoDAO;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

@InstallIn(SingletonComponent.class)
@dagger.Module
public final class DataBaseModule {
    public static LocalDataBase provideDataBase(Context context) {
        // Only onDestructiveMigration adds behaviour; onCreate and onOpen just defer to Room.
        RoomDatabase.Callback callback = new RoomDatabase.Callback() {
            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                super.onCreate(db);
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                super.onOpen(db);
            }

            @Override
            public void onDestructiveMigration(SupportSQLiteDatabase db) {
                // Room calls this after fallbackToDestructiveMigration has dropped and recreated
                // the tables. The token and the user_id entry are then cleared, so they do not
                // outlive the wiped tables, which include the user info table.
                super.onDestructiveMigration(db);
                LogUtil.logInfo("onDestructiveMigration 触发数据库迁移 清除所有数据");
                SPUtils.putString("SP_USER_TOKEN", "");
                AppConfigKeeper.INSTANCE.remove("user_id");
            }
        };
        // The database is opened with the application context, so it is not tied to any activity.
        // allowMainThreadQueries turns off Room's main-thread check, and a schema change with no
        // migration wipes the data instead of failing.
        return Room.databaseBuilder(SportApplication.getInstance().getApplicationContext(), LocalDataBase.class, "cnest.db")
                .allowMainThreadQueries()
                .addCallback(callback)
                .fallbackToDestructiveMigration()
                .build();
    }

    public static FirmwareDAO provideFirmwareDAO(LocalDataBase localDataBase) {
        return localDataBase.getFirmwareDAO();
    }

    public static MediaInfoDAO provideMediaInfoDAO(LocalDataBase localDataBase) {
        return localDataBase.getMediaInfoDAO();
    }

    public static UserInfoDAO provideUserInfoDAO(LocalDataBase localDataBase) {
        return localDataBase.getUserInfoDAO();
    }

    /**
     * Hilt's EntryPoints can fetch LocalDataBase from the singleton component through this
     * interface where constructor or field injection is not available.
     */
    @EntryPoint
    @InstallIn(SingletonComponent.class)
    public interface ApiServiceEntryPoint {
        LocalDataBase getLocalDataBase();
    }
}
