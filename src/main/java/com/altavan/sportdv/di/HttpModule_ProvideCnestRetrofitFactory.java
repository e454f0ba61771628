/*
 * Supplies the RxJava-enabled cloud Retrofit by passing the client from clientProvider to
 * HttpModule.provideCnestRetrofit. Each get() builds a new Retrofit.
 */
package com.altavan.sportdv.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class HttpModule_ProvideCnestRetrofitFactory implements Factory<Retrofit> {
  public Provider<OkHttpClient> clientProvider;

  @Override
  @SuppressWarnings("deprecation")
  public Retrofit get() {
    // clientProvider must be set before get(); the Retrofit wraps whichever client it returns now.
    return provideCnestRetrofit(clientProvider.get());
  }

  public static Retrofit provideCnestRetrofit(OkHttpClient client) {
    return Preconditions.checkNotNullFromProvides(HttpModule.provideCnestRetrofit(client));
  }
}
