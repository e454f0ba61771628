/*
 * Supplies the device OkHttpClient that carries DvIpChangeInterceptor. get() and the static method
 * both call HttpModule, and each call creates a new client with new interceptor instances.
 */
package com.altavan.sportdv.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import okhttp3.OkHttpClient;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class HttpModule_ProvideDeviceIPInterceptorOkHttpClientFactory implements Factory<OkHttpClient> {
  @Override
  @SuppressWarnings("deprecation")
  public OkHttpClient get() {
    return provideDeviceIPInterceptorOkHttpClient();
  }

  public static OkHttpClient provideDeviceIPInterceptorOkHttpClient() {
    // A null client from HttpModule becomes a NullPointerException here rather than a null result.
    return Preconditions.checkNotNullFromProvides(HttpModule.provideDeviceIPInterceptorOkHttpClient());
  }

  public static final class InstanceHolder {
    /**
     * Created once, when InstanceHolder is first accessed. It has no dependencies or state, so
     * sharing it is harmless.
     */
    public static final HttpModule_ProvideDeviceIPInterceptorOkHttpClientFactory INSTANCE = new HttpModule_ProvideDeviceIPInterceptorOkHttpClientFactory();
  }
}
