/*
 * Dagger factory exposing ContactViewModel's KeyModule.provideKey as a boxed Boolean; get() boxes
 * that value, which here is always true.
 */
package com.altavan.community.ui.friend;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ContactViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return Boolean.valueOf(provideKey());
  }

  public static boolean provideKey() {
    return ContactViewModel_HiltModules.KeyModule.provideKey();
  }

  /**
   * INSTANCE is created on first use of this holder class, so one factory object is shared.
   */
  public static final class InstanceHolder {
    public static final ContactViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ContactViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
