/*
 * Supplies the cloud Retrofit that has no RxJava call adapter. The client comes from
 * clientProvider and is wrapped in a new Retrofit on each get().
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
public final class HttpModule_ProvideMallRetrofitFactory implements Factory<Retrofit> {
  public Provider<OkHttpClient> clientProvider;

  @Override
  @SuppressWarnings("deprecation")
  public Retrofit get() {
    // Whatever client clientProvider returns decides which interceptors this Retrofit's calls pass
    // through.
    return provideMallRetrofit(clientProvider.get());
  }

  public static Retrofit provideMallRetrofit(OkHttpClient client) {
    return Preconditions.checkNotNullFromProvides(HttpModule.provideMallRetrofit(client));
  }
}
