/*
 * Groups two Hilt modules for SurprisedViewModel. BindsModule goes into ViewModelComponent and
 * declares nothing; KeyModule supplies a constant flag.
 */
package com.altavan.mall.viewmodel;

import dagger.Module;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.codegen.OriginatingElement;

@OriginatingElement(
    topLevelClass = SurprisedViewModel.class
)
public final class SurprisedViewModel_HiltModules {
  /**
   * Abstract and empty, so it contributes no bindings of its own.
   */
  @Module
  @InstallIn({ViewModelComponent.class})
  public abstract static class BindsModule {
  }

  /**
   * Installed in ActivityRetainedComponent, unlike BindsModule.
   */
  @Module
  @InstallIn({ActivityRetainedComponent.class})
  public static final class KeyModule {
    // Always returns true and reads no state; the generated ProvideFactory forwards this value.
    public static boolean isEnabled() {
      return true;
    }
  }
}
