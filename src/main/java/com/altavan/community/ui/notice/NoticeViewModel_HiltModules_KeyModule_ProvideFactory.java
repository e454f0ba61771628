/*
 * Supplies the KeyModule's enabled flag as a Boolean, either through a shared factory instance or
 * through the static provide method.
 */
package com.altavan.community.ui.notice;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class NoticeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static boolean provide() {
    return NoticeViewModel_HiltModules.KeyModule.isEnabled();
  }

  /**
   * The holder class is initialised on first use, so INSTANCE is built lazily and only once,
   * without any locking.
   */
  public static final class InstanceHolder {
    public static final NoticeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NoticeViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
