/*
 * Groups two Hilt modules tied to ContactViewModel: an abstract BindsModule in the view model
 * component and a KeyModule in the activity-retained component.
 */
package com.altavan.community.ui.friend;

import dagger.Module;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;

@OriginatingElement(
    topLevelClass = ContactViewModel.class
)
public final class ContactViewModel_HiltModules {
  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    /**
     * Constant true, read by ContactViewModel_HiltModules_KeyModule_ProvideFactory through its own
     * provideKey.
     */
    public static boolean provideKey() {
      return true;
    }
  }
}
