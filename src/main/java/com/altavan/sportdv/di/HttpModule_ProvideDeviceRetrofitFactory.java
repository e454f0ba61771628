/*
 * Supplies the device Retrofit with scalar and JAXB converters. Each get() fetches a client from
 * clientProvider and builds a new Retrofit around it.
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
public final class HttpModule_ProvideDeviceRetrofitFactory implements Factory<Retrofit> {
  public Provider<OkHttpClient> clientProvider;

  @Override
  @SuppressWarnings("deprecation")
  public Retrofit get() {
    // If clientProvider has not been set, this throws NullPointerException before any Retrofit is
    // built.
    return provideDeviceRetrofit(clientProvider.get());
  }

  public static Retrofit provideDeviceRetrofit(OkHttpClient client) {
    return Preconditions.checkNotNullFromProvides(HttpModule.provideDeviceRetrofit(client));
  }
}
