/*
 * Declares the single method through which the fragment component sets a CouponFragment's
 * dependencies. Hilt_CouponFragment casts its component to this interface to inject.
 */
package com.altavan.community.ui.coupon;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(FragmentComponent.class)
@OriginatingElement(
    topLevelClass = CouponFragment.class
)
@GeneratedEntryPoint
public interface CouponFragment_GeneratedInjector {
  void injectCouponFragment(CouponFragment fragment);
}
