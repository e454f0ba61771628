/*
 * Exposes the boolean from KeyModule.isEnabled() as a Factory. provide() is the static route to
 * it, and get() is the instance route.
 */
package com.altavan.community.ui.coupon;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class CouponViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  /**
   * Boxes the primitive from KeyModule.isEnabled(), so the result is always Boolean.TRUE.
   */
  @Override
  public Boolean get() {
    return provide();
  }

  public static boolean provide() {
    return CouponViewModel_HiltModules.KeyModule.isEnabled();
  }

  public static final class InstanceHolder {
    /**
     * One shared factory, created only when InstanceHolder is first used, because nested class
     * initialization is deferred until then.
     */
    public static final CouponViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CouponViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
