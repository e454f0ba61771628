/*
 * Wraps DynamicLabelViewModel's KeyModule flag in a Factory of Boolean that is shared through a
 * holder class.
 */
package com.altavan.community.ui.dynamics.viewmodel;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DynamicLabelViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  /**
   * The boolean from provide() is boxed through Boolean.valueOf, so each call yields Boolean.TRUE.
   */
  @Override
  public Boolean get() {
    return provide();
  }

  public static boolean provide() {
    return DynamicLabelViewModel_HiltModules.KeyModule.isEnabled();
  }

  /**
   * The instance is created when InstanceHolder is first initialized; since the factory has no
   * state, one copy serves all callers.
   */
  public static final class InstanceHolder {
    public static final DynamicLabelViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DynamicLabelViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
