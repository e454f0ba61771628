/*
 * Dagger-generated factory that yields GO9MstartApi. Its get() casts the raw provider's value to
 * Retrofit and passes it to ApiServiceModule, which sets the companion-supplied base URL.
 */
package com.altavan.sportdv.di;

import com.altavan.sportdv.net.protocol.mstart.GO9MstartApi;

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
public final class ApiServiceModule_ProvideGO9MstartApiFactory implements Factory<GO9MstartApi> {
  public Provider retrofitProvider;

  public static GO9MstartApi provideGO9MstartApi(Retrofit retrofit) {
    // A null from the module method becomes a NullPointerException here instead of reaching the
    // caller.
    return (GO9MstartApi) Preconditions.checkNotNullFromProvides(ApiServiceModule.provideGO9MstartApi(retrofit));
  }

  @Override
  public GO9MstartApi get() {
    return provideGO9MstartApi((Retrofit) retrofitProvider.get());
  }
}
