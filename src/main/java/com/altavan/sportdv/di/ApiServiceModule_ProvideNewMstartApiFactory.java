/*
 * Dagger-generated factory for NewMstartApi. Its get() hands the provider's Retrofit to the module
 * method, whose base URL comes from the NewMstartApi companion.
 */
package com.altavan.sportdv.di;

import com.altavan.sportdv.net.protocol.mstart.NewMstartApi;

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
public final class ApiServiceModule_ProvideNewMstartApiFactory implements Factory<NewMstartApi> {
  public Provider retrofitProvider;

  public static NewMstartApi provideNewMstartApi(Retrofit retrofit) {
    return (NewMstartApi) Preconditions.checkNotNullFromProvides(ApiServiceModule.provideNewMstartApi(retrofit));
  }

  // Unscoped, so every call reads the base URL again and returns a new service instance.
  @Override
  public NewMstartApi get() {
    return provideNewMstartApi((Retrofit) retrofitProvider.get());
  }
}
