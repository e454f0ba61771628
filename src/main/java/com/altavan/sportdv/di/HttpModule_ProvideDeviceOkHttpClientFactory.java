/*
 * Supplies the plain device OkHttpClient, with the logger and device host interceptors, through
 * Dagger's Factory interface. Every get() builds a fresh client.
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
public final class HttpModule_ProvideDeviceOkHttpClientFactory implements Factory<OkHttpClient> {
  @Override
  @SuppressWarnings("deprecation")
  public OkHttpClient get() {
    return provideDeviceOkHttpClient();
  }

  public static OkHttpClient provideDeviceOkHttpClient() {
    // checkNotNullFromProvides converts a null module result into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(HttpModule.provideDeviceOkHttpClient());
  }

  public static final class InstanceHolder {
    /**
     * Initialized on first access to InstanceHolder; one stateless instance is enough for every
     * caller.
     */
    public static final HttpModule_ProvideDeviceOkHttpClientFactory INSTANCE = new HttpModule_ProvideDeviceOkHttpClientFactory();
  }
}
