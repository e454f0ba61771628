/*
 * Supplies the KeyModule Boolean binding. get boxes the result of provideKeyValue, which reads
 * KeyModule.provideEnabled, and InstanceHolder keeps one shared factory instance.
 */
package com.altavan.community.ui.personal.fans;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class FansOrFollowListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Autoboxing the primitive true means each call hands back Boolean.TRUE.
    return provideKeyValue();
  }

  public static boolean provideKeyValue() {
    return FansOrFollowListViewModel_HiltModules.KeyModule.provideEnabled();
  }

  public static final class InstanceHolder {
    /**
     * Built when InstanceHolder is first touched, so class initialisation makes this one instance
     * lazy and shared.
     */
    public static final FansOrFollowListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FansOrFollowListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
