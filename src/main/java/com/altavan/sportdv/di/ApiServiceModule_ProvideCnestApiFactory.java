/*
 * Dagger-generated factory that yields CnestApi by taking the Retrofit from retrofitProvider and
 * passing it to ApiServiceModule.provideCnestApi.
 */
package com.altavan.sportdv.di;

import com.altavan.sportdv.net.api.CnestApi;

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
public final class ApiServiceModule_ProvideCnestApiFactory implements Factory<CnestApi> {
  // This raw, public field is not set in this class. It must be assigned before get() runs, or
  // that call throws NullPointerException.
  public Provider retrofitProvider;

  public static CnestApi provideCnestApi(Retrofit retrofit) {
    return (CnestApi) Preconditions.checkNotNullFromProvides(ApiServiceModule.provideCnestApi(retrofit));
  }

  @Override
  public CnestApi get() {
    return provideCnestApi((Retrofit) retrofitProvider.get());
  }
}
