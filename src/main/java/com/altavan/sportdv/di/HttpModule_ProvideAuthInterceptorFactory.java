/*
 * Supplies AuthInterceptor through Dagger's Factory interface. Both entry points end in
 * HttpModule.provideAuthInterceptor, so each get() yields a new interceptor.
 */
package com.altavan.sportdv.di;

import com.altavan.sportdv.net.interceptor.AuthInterceptor;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class HttpModule_ProvideAuthInterceptorFactory implements Factory<AuthInterceptor> {
  @Override
  @SuppressWarnings("deprecation")
  public AuthInterceptor get() {
    return provideAuthInterceptor();
  }

  public static AuthInterceptor provideAuthInterceptor() {
    // HttpModule builds the interceptor with new, so this null check is never the path taken
    // unless that method changes.
    return Preconditions.checkNotNullFromProvides(HttpModule.provideAuthInterceptor());
  }

  public static final class InstanceHolder {
    /**
     * Loaded on first use of InstanceHolder. The factory holds no state, so one instance is
     * shared.
     */
    public static final HttpModule_ProvideAuthInterceptorFactory INSTANCE = new HttpModule_ProvideAuthInterceptorFactory();
  }
}
