/*
 * Hilt module in the singleton component that builds the CommunityApi and SurprisedApi interfaces
 * from one injected Retrofit. The providers carry no scope, so each injection runs create() again.
 */
package com.altavan.community.di

import com.altavan.community.datasource.CommunityApi
import com.altavan.community.datasource.SurprisedApi

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    @Provides
    fun provideCommunityApi(
        cnestRetrofit: Retrofit
    ): CommunityApi {
        return cnestRetrofit.create(CommunityApi::class.java)
    }

    @Provides
    fun provideSurprisedApi(cnestRetrofit: Retrofit): SurprisedApi {
        return cnestRetrofit.create(SurprisedApi::class.java)
    }
}
