/*
 * Supplies the main cloud OkHttpClient, with the auth and result-handling interceptors. get()
 * takes a Context and an AuthInterceptor from its providers and hands both to HttpModule, building
 * a new client on every call.
 */
package com.altavan.sportdv.di;

import android.content.Context;

import com.altavan.sportdv.net.interceptor.AuthInterceptor;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import okhttp3.OkHttpClient;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class HttpModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  public Provider<Context> contextProvider;

  public Provider<AuthInterceptor> interceptorProvider;

  @Override
  @SuppressWarnings("deprecation")
  public OkHttpClient get() {
    // Both providers are called on each get(), so each must be assigned first. The context is
    // fetched even though HttpModule does not read it.
    return provideOkHttpClient(contextProvider.get(), interceptorProvider.get());
  }

  public static OkHttpClient provideOkHttpClient(Context context, AuthInterceptor authInterceptor) {
    return Preconditions.checkNotNullFromProvides(HttpModule.provideOkHttpClient(context, authInterceptor));
  }
}
