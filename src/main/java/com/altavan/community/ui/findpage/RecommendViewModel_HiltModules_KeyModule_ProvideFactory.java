/*
 * Dagger factory exposing KeyModule.provideKey as a boxed Boolean; get() boxes the module's value,
 * which here is always true.
 */
package com.altavan.community.ui.findpage;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class RecommendViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return Boolean.valueOf(provideKey());
  }

  public static boolean provideKey() {
    return RecommendViewModel_HiltModules.KeyModule.provideKey();
  }

  /**
   * INSTANCE is created when InstanceHolder is first used, giving one shared factory object.
   */
  public static final class InstanceHolder {
    public static final RecommendViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RecommendViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
