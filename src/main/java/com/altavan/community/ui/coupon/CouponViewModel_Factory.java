/*
 * Creates a CouponViewModel from a SurprisedApi. get() takes one API value from the provider and
 * passes it to newInstance, which calls the constructor.
 */
package com.altavan.community.ui.coupon;

import com.altavan.community.datasource.SurprisedApi;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class CouponViewModel_Factory implements Factory<CouponViewModel> {
  public Provider<SurprisedApi> apiProvider;

  @Override
  public CouponViewModel get() {
    // Nothing is cached, so each get() yields a new view model.
    return newInstance(apiProvider.get());
  }

  public static CouponViewModel newInstance(SurprisedApi api) {
    return new CouponViewModel(api);
  }
}
