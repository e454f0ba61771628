package com.altavan.analytics.di

import android.content.Context
import androidx.room.Room
import com.altavan.analytics.api.AnalyticsAPI
import com.altavan.analytics.db.AnalyticsDatabase
import com.altavan.analytics.db.LoginEventDAO
import com.altavan.analytics.db.PageEventDAO
import com.altavan.analytics.db.WorkTimeDAO
import com.altavan.user.db.UserInfoDAO
import dagger.Provides
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import retrofit2.Retrofit
import javax.inject.Singleton

@InstallIn(SingletonComponent::class)
@dagger.Module
object Module {

    /**
     * Lets code that Hilt does not inject fetch these bindings from the singleton component.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface ApiServiceEntryPoint {
        fun getUserInfoDAO(): UserInfoDAO
        fun getAnalyticsDatabase(): AnalyticsDatabase
    }


    @Provides
    fun provideAnalyticsAPI(cnestRetrofit: Retrofit): AnalyticsAPI {
        return cnestRetrofit.create(AnalyticsAPI::class.java)
    }

    /**
     * Scoped to the singleton component, so every injection point shares one instance over the
     * "analy.db" file. A schema version change without a migration drops and recreates the tables,
     * which loses stored events. Queries on the main thread are not rejected.
     */
    @Provides
    @Singleton
    fun provideAnalyticsDatabase(@ApplicationContext context: Context): AnalyticsDatabase {
        return Room.databaseBuilder(context, AnalyticsDatabase::class.java, "analy.db")
                .fallbackToDestructiveMigration()
                .allowMainThreadQueries()
                .build()
    }


    @Provides
    fun providePageEventDAO(database: AnalyticsDatabase): PageEventDAO {
        return database.getPageEventDAO()
    }

    @Provides
    fun provideLoginEventDAO(database: AnalyticsDatabase): LoginEventDAO {
        return database.getLoginEventDAO()
    }

    @Provides
    fun provideWorkTimeDAO(database: AnalyticsDatabase): WorkTimeDAO {
        return database.getWorkTimeDAO()
    }

}
