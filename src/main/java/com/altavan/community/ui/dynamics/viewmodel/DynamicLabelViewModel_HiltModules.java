/*
 * Groups the modules registered for DynamicLabelViewModel: an empty BindsModule in
 * ViewModelComponent and a KeyModule in ActivityRetainedComponent.
 */
package com.altavan.community.ui.dynamics.viewmodel;

import dagger.Module;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.codegen.OriginatingElement;

@OriginatingElement(
    topLevelClass = DynamicLabelViewModel.class
)
public final class DynamicLabelViewModel_HiltModules {
  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    /**
     * Constant true; the KeyModule ProvideFactory forwards it.
     */
    public static boolean isEnabled() {
      return true;
    }
  }
}
