/*
 * Dagger-generated factory for NovatekApi that takes a Retrofit from retrofitProvider and lets the
 * module add its XML converter and client.
 */
package com.altavan.sportdv.di;

import com.altavan.sportdv.net.api.NovatekApi;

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
public final class ApiServiceModule_ProvideNovatekApiFactory implements Factory<NovatekApi> {
  public Provider retrofitProvider;

  // A null from the module method is rejected here with NullPointerException before any caller
  // sees it.
  public static NovatekApi provideNovatekApi(Retrofit retrofit) {
    return (NovatekApi) Preconditions.checkNotNullFromProvides(ApiServiceModule.provideNovatekApi(retrofit));
  }

  @Override
  public NovatekApi get() {
    return provideNovatekApi((Retrofit) retrofitProvider.get());
  }
}
