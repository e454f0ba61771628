/*
 * Supplies a RewardTipDialogManager through Dagger's Factory interface. Both get() and the static
 * method end in AppModule.provideRewardTipDialogManager, and nothing is cached here, so each call
 * asks the module again.
 */
package com.altavan.sportdv.di;

import com.altavan.commlib.RewardTipDialogManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AppModule_ProvideRewardTipDialogManagerFactory implements Factory<RewardTipDialogManager> {
  @Override
  @SuppressWarnings("deprecation")
  public RewardTipDialogManager get() {
    return provideRewardTipDialogManager();
  }

  public static RewardTipDialogManager provideRewardTipDialogManager() {
    // checkNotNullFromProvides throws NullPointerException if the module method returns null, so
    // callers never receive null from this factory.
    return Preconditions.checkNotNullFromProvides(AppModule.provideRewardTipDialogManager());
  }

  public static final class InstanceHolder {
    /**
     * Java creates this when InstanceHolder is first touched. The factory has no fields, so one
     * shared instance serves every caller.
     */
    public static final AppModule_ProvideRewardTipDialogManagerFactory INSTANCE = new AppModule_ProvideRewardTipDialogManagerFactory();
  }
}
