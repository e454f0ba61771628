/*
 * Holds the two Hilt modules tied to OrderViewModel: an empty abstract module installed in
 * ViewModelComponent, and a key module installed in ActivityRetainedComponent whose static method
 * supplies a constant flag.
 */
package com.altavan.mall.viewmodel;

import dagger.Module;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.codegen.OriginatingElement;

@OriginatingElement(
    topLevelClass = OrderViewModel.class
)
public final class OrderViewModel_HiltModules {
  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
  }

  /**
   * Puts OrderViewModel into the activity-retained key set; provideEnabled() always returns true.
   */
  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    /**
     * OrderViewModel_HiltModules_KeyModule_ProvideFactory.provide() reads this value and returns
     * it unchanged.
     */
    public static boolean provideEnabled() {
      return true;
    }
  }
}
