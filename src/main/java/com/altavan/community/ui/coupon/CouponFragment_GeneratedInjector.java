package com.altavan.community.ui.coupon;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn
@OriginatingElement
@GeneratedEntryPoint
public interface CouponFragment_GeneratedInjector {
  /**
   * Implemented by the generated component; Hilt_CouponFragment.inject() calls it once.
   */
  void injectCouponFragment(CouponFragment fragment);
}
