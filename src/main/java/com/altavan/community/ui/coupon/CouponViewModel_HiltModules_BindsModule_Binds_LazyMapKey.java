/*
 * Holds CouponViewModel's fully qualified class name as a string for use as a map key.
 */
package com.altavan.community.ui.coupon;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;

@DaggerGenerated
@IdentifierNameString
public final class CouponViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String viewModelClassName = "com.altavan.community.ui.coupon.CouponViewModel";
}
