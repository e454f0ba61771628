/*
 * Supplies, through Hilt's singleton component, the mall API built from whatever Retrofit the
 * graph provides, plus three view models. Two of them get a repository wrapping that API, assigned
 * right after construction. Only the event view model is scoped as a singleton; the other two are
 * built anew for each injection.
 */
package com.altavan.mall.di

import android.app.Application
import com.altavan.mall.api.MallApi
import com.altavan.mall.repository.UserAccountRepository
import com.altavan.mall.repository.UserTaskRepository
import com.altavan.mall.viewmodel.AppEventViewModel
import com.altavan.mall.viewmodel.UserAccountViewModel
import com.altavan.mall.viewmodel.UserTaskViewModel
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import retrofit2.Retrofit

/**
 * The mall API from the mall Retrofit, and the view models the host shares between screens, each
 * given its repository.
 */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    @Provides
    fun provideServerApi(retrofit: Retrofit): MallApi {
        return retrofit.create(MallApi::class.java)
    }

    /**
     * The repository is assigned in apply after the constructor returns, so code in the view
     * model's own initialisers runs before it exists.
     */
    @Provides
    fun provideAccountViewModel(api: MallApi, application: Application): UserAccountViewModel {
        return UserAccountViewModel().apply { userAccountRepository = UserAccountRepository(api) }
    }

    @Provides
    @Singleton
    fun provideAppEventViewModel(application: Application): AppEventViewModel {
        return AppEventViewModel()
    }

    @Provides
    fun provideUserTaskViewModel(api: MallApi, application: Application): UserTaskViewModel {
        return UserTaskViewModel().apply { userTaskRepository = UserTaskRepository(api) }
    }
}
