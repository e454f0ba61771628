/*
 * Supplies a Boolean to Dagger by delegating to
 * RewardViewModel_HiltModules.KeyModule.provideEnabled. It offers both a static shortcut and one
 * shared factory instance.
 */
package com.altavan.mall.viewmodel;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class RewardViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provideEnabled();
  }

  /**
   * Static path that needs no factory object; get() boxes this primitive result.
   */
  public static boolean provideEnabled() {
    return RewardViewModel_HiltModules.KeyModule.provideEnabled();
  }

  /**
   * INSTANCE is built when this nested class is first initialized, and every caller shares that
   * object.
   */
  public static final class InstanceHolder {
    public static final RewardViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RewardViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
