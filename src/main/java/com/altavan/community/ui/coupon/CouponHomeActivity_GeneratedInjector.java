/*
 * Declares the single method through which the activity component sets a CouponHomeActivity's
 * dependencies. Hilt_CouponHomeActivity casts its component to this interface to inject.
 */
package com.altavan.community.ui.coupon;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(ActivityComponent.class)
@OriginatingElement(
    topLevelClass = CouponHomeActivity.class
)
@GeneratedEntryPoint
public interface CouponHomeActivity_GeneratedInjector {
  void injectCouponHomeActivity(CouponHomeActivity activity);
}
