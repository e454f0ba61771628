/*
 * Dagger-generated factory that produces HisiDVApi from the Retrofit supplied by retrofitProvider,
 * through ApiServiceModule.provideHisiDVApi.
 */
package com.altavan.sportdv.di;

import com.altavan.sportdv.net.api.HisiDVApi;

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
public final class ApiServiceModule_ProvideHisiDVApiFactory implements Factory<HisiDVApi> {
  public Provider retrofitProvider;

  public static HisiDVApi provideHisiDVApi(Retrofit retrofit) {
    return (HisiDVApi) Preconditions.checkNotNullFromProvides(ApiServiceModule.provideHisiDVApi(retrofit));
  }

  // Unscoped, so each call builds a new HisiDVApi. It throws NullPointerException if
  // retrofitProvider has not been assigned.
  @Override
  public HisiDVApi get() {
    return provideHisiDVApi((Retrofit) retrofitProvider.get());
  }
}
