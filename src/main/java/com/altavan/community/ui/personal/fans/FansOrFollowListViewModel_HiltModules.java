/*
 * Groups two Dagger modules for FansOrFollowListViewModel: BindsModule in the view-model component
 * and KeyModule in the activity-retained component.
 */
package com.altavan.community.ui.personal.fans;

import dagger.Module;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;

@OriginatingElement(
    topLevelClass = FansOrFollowListViewModel.class
)
public final class FansOrFollowListViewModel_HiltModules {
  /**
   * Installed in the view-model component and adds no bindings of its own.
   */
  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    /**
     * Returns true on every call;
     * FansOrFollowListViewModel_HiltModules_KeyModule_ProvideFactory.provideKeyValue passes this
     * value on as its binding.
     */
    public static boolean provideEnabled() {
      return true;
    }
  }
}
