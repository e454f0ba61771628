/*
 * Exposes GoodsDetailViewModel_HiltModules.KeyModule.provideEnabled() as a Factory<Boolean>: get()
 * boxes what the static provide() returns, and provide() only forwards the call.
 */
package com.altavan.mall.viewmodel;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@QualifierMetadata
@DaggerGenerated
@ScopeMetadata
public final class GoodsDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static boolean provide() {
    return GoodsDetailViewModel_HiltModules.KeyModule.provideEnabled();
  }

  /**
   * Holder idiom: INSTANCE is created when this nested class first loads, giving one shared
   * factory without explicit locking.
   */
  public static final class InstanceHolder {
    public static final GoodsDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new GoodsDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
