/*
 * Groups two Hilt modules for CouponViewModel: an empty abstract BindsModule installed in the view
 * model component, and a KeyModule installed in the activity-retained component.
 */
package com.altavan.community.ui.coupon;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.codegen.OriginatingElement;

@OriginatingElement(
    topLevelClass = CouponViewModel.class
)
public final class CouponViewModel_HiltModules {
  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    public static boolean isEnabled() {
      // A constant, so the key reports itself enabled in every case.
      return true;
    }
  }
}
