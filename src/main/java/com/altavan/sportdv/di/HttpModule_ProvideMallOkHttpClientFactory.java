/*
 * Supplies the mall OkHttpClient, which carries the auth interceptor and no result handling. get()
 * reads a Context and an AuthInterceptor from its two providers and passes both to HttpModule. The
 * module ignores the context, but this factory still fetches it.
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
public final class HttpModule_ProvideMallOkHttpClientFactory implements Factory<OkHttpClient> {
  public Provider<Context> contextProvider;

  public Provider<AuthInterceptor> interceptorProvider;

  @Override
  @SuppressWarnings("deprecation")
  public OkHttpClient get() {
    // Both providers must be set before get(), since both are called even though only the
    // interceptor is used.
    return provideMallOkHttpClient(contextProvider.get(), interceptorProvider.get());
  }

  public static OkHttpClient provideMallOkHttpClient(Context context, AuthInterceptor authInterceptor) {
    return Preconditions.checkNotNullFromProvides(HttpModule.provideMallOkHttpClient(context, authInterceptor));
  }
}
