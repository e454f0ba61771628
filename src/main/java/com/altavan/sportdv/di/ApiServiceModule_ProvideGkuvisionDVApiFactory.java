/*
 * Dagger-generated factory for GkuvisionDVApi that takes the Retrofit from retrofitProvider and
 * delegates to ApiServiceModule.provideGkuvisionDVApi.
 */
package com.altavan.sportdv.di;

import com.altavan.sportdv.net.api.GkuvisionDVApi;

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
public final class ApiServiceModule_ProvideGkuvisionDVApiFactory implements Factory<GkuvisionDVApi> {
  public Provider retrofitProvider;

  // This static entry point works without a factory instance. It runs the module method and
  // rejects a null result with NullPointerException.
  public static GkuvisionDVApi provideGkuvisionDVApi(Retrofit retrofit) {
    return (GkuvisionDVApi) Preconditions.checkNotNullFromProvides(ApiServiceModule.provideGkuvisionDVApi(retrofit));
  }

  @Override
  public GkuvisionDVApi get() {
    return provideGkuvisionDVApi((Retrofit) retrofitProvider.get());
  }
}
