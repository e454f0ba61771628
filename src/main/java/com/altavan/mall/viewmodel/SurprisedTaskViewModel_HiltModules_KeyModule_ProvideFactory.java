/*
 * Supplies a Boolean to Dagger by forwarding
 * SurprisedTaskViewModel_HiltModules.KeyModule.isEnabled. It offers both a static method and one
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
public final class SurprisedTaskViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive; here always true, per KeyModule.isEnabled.
    return provideEnabled();
  }

  /**
   * Static path that needs no factory object; it returns the primitive, so callers who want a
   * plain boolean avoid boxing.
   */
  public static boolean provideEnabled() {
    return SurprisedTaskViewModel_HiltModules.KeyModule.isEnabled();
  }

  /**
   * INSTANCE is created when this holder class is first initialized, so every caller shares one
   * factory.
   */
  public static final class InstanceHolder {
    public static final SurprisedTaskViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SurprisedTaskViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
