/*
 * Dagger-generated factory that produces DownloadAPI from the Retrofit held by retrofitProvider,
 * delegating to ApiServiceModule.provideDownloadApi.
 */
package com.altavan.sportdv.di;

import com.altavan.sportdv.net.api.DownloadAPI;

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
public final class ApiServiceModule_ProvideDownloadApiFactory implements Factory<DownloadAPI> {
  public Provider retrofitProvider;

  // checkNotNullFromProvides throws NullPointerException if the module method returns null, so
  // callers never receive a null DownloadAPI.
  public static DownloadAPI provideDownloadApi(Retrofit retrofit) {
    return (DownloadAPI) Preconditions.checkNotNullFromProvides(ApiServiceModule.provideDownloadApi(retrofit));
  }

  @Override
  public DownloadAPI get() {
    return provideDownloadApi((Retrofit) retrofitProvider.get());
  }
}
