/*
 * Dagger-generated factory for HisiDV2Api. Each get() passes the provider's Retrofit to the module
 * method, which also builds a new OkHttpClient per call.
 */
package com.altavan.sportdv.di;

import com.altavan.sportdv.net.api.HisiDV2Api;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import retrofit2.Retrofit;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApiServiceModule_ProvideHisiDV2ApiFactory implements Factory<HisiDV2Api> {
  // This is a raw Provider, so the cast in get() fails with ClassCastException if it supplies
  // anything other than a Retrofit.
  public Provider retrofitProvider;

  public static HisiDV2Api provideHisiDV2Api(Retrofit retrofit) {
    return (HisiDV2Api) Preconditions.checkNotNullFromProvides(ApiServiceModule.provideHisiDV2Api(retrofit));
  }

  @Override
  public HisiDV2Api get() {
    return provideHisiDV2Api((Retrofit) retrofitProvider.get());
  }
}
