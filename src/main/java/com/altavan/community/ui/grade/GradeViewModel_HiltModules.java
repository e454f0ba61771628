/*
 * Holds two modules tied to GradeViewModel: an empty one installed in the view-model component and
 * one in the activity-retained component that reports the view model as enabled.
 */
package com.altavan.community.ui.grade;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.codegen.OriginatingElement;

@OriginatingElement(
    topLevelClass = GradeViewModel.class
)
public final class GradeViewModel_HiltModules {
  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    /**
     * Returns true on every call; GradeViewModel_HiltModules_KeyModule_ProvideFactory.provide
     * reads it.
     */
    public static boolean isEnabled() {
      return true;
    }
  }
}
