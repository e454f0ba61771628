/*
 * Dagger-generated factory that yields XdvApi from the Retrofit supplied by retrofitProvider,
 * through ApiServiceModule.provideXdvApi.
 */
package com.altavan.sportdv.di;

import com.altavan.sportdv.net.api.XdvApi;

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
public final class ApiServiceModule_ProvideXdvApiFactory implements Factory<XdvApi> {
  public Provider retrofitProvider;

  public static XdvApi provideXdvApi(Retrofit retrofit) {
    return (XdvApi) Preconditions.checkNotNullFromProvides(ApiServiceModule.provideXdvApi(retrofit));
  }

  // Casts the raw provider's value to Retrofit. Each call builds a new service, and it fails with
  // NullPointerException if retrofitProvider is unset.
  @Override
  public XdvApi get() {
    return provideXdvApi((Retrofit) retrofitProvider.get());
  }
}
