/*
 * Hilt module in the singleton component that binds two commlib interfaces to this app's
 * implementations. Both providers are unscoped, so each injection gets a new
 * StartModuleActivityManager or RewardTipDialogImpl instance.
 */
package com.altavan.sportdv.di;

import com.altavan.commlib.IStartModuleActivityManager;
import com.altavan.commlib.RewardTipDialogManager;
import com.altavan.sportdv.utils.RewardTipDialogImpl;
import com.altavan.sportdv.utils.StartModuleActivityManager;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

@Module
@InstallIn(SingletonComponent.class)
public final class AppModule {

    @Provides
    public static IStartModuleActivityManager provideStartModuleActivityManager() {
        return new StartModuleActivityManager();
    }

    @Provides
    public static RewardTipDialogManager provideRewardTipDialogManager() {
        return new RewardTipDialogImpl();
    }

}
