/*
 * Supplies the KeyModule's enabled flag as a Boolean, either through a shared factory instance or
 * through the static provide method.
 */
package com.altavan.community.ui.grade;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class GradeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static boolean provide() {
    return GradeViewModel_HiltModules.KeyModule.isEnabled();
  }

  /**
   * The nested holder is initialised on first access, so INSTANCE is created lazily and only once,
   * with no locking.
   */
  public static final class InstanceHolder {
    public static final GradeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new GradeViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
