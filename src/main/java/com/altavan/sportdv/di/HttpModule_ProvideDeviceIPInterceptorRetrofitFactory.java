/*
 * Supplies the device Retrofit meant for the IP-change client. The client comes from
 * clientProvider on each get() and is passed to HttpModule.provideDeviceIPInterceptorRetrofit,
 * with no caching here.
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
public final class HttpModule_ProvideDeviceIPInterceptorRetrofitFactory implements Factory<Retrofit> {
  public Provider<OkHttpClient> clientProvider;

  @Override
  @SuppressWarnings("deprecation")
  public Retrofit get() {
    // The Retrofit gets only the interceptors of the client that clientProvider returns, so wiring
    // a different client here changes its behaviour.
    return provideDeviceIPInterceptorRetrofit(clientProvider.get());
  }

  public static Retrofit provideDeviceIPInterceptorRetrofit(OkHttpClient client) {
    return Preconditions.checkNotNullFromProvides(HttpModule.provideDeviceIPInterceptorRetrofit(client));
  }
}
