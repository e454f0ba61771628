/*
 * Dagger-generated factory for Ek7000ProMstartApi. Its get() reads a Retrofit from
 * retrofitProvider and hands it to the module method, which rebuilds it with a fixed base URL.
 */
package com.altavan.sportdv.di;

import com.altavan.sportdv.net.protocol.mstart.Ek7000ProMstartApi;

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
public final class ApiServiceModule_ProvideEk7000ProMstartApiFactory implements Factory<Ek7000ProMstartApi> {
  public Provider retrofitProvider;

  public static Ek7000ProMstartApi provideEk7000ProMstartApi(Retrofit retrofit) {
    return (Ek7000ProMstartApi) Preconditions.checkNotNullFromProvides(ApiServiceModule.provideEk7000ProMstartApi(retrofit));
  }

  @Override
  public Ek7000ProMstartApi get() {
    // Nothing here caches the result, so a new service instance is built on every call.
    return provideEk7000ProMstartApi((Retrofit) retrofitProvider.get());
  }
}
