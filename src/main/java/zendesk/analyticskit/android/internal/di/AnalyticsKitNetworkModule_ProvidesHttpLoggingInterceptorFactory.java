/*
 * Supplies the HttpLoggingInterceptor for the analytics OkHttp client from
 * AnalyticsKitNetworkModule.provideLoggingInterceptor. It takes no provider inputs: get() only
 * calls the static proxy with the stored module, and the result passes through Preconditions.d.
 */
package zendesk.analyticskit.android.internal.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import okhttp3.logging.HttpLoggingInterceptor;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AnalyticsKitNetworkModule_ProvidesHttpLoggingInterceptorFactory implements Factory<HttpLoggingInterceptor> {
  /**
   * The module is the only state; each get() call asks it again for an interceptor.
   */
  public final AnalyticsKitNetworkModule module;

  public AnalyticsKitNetworkModule_ProvidesHttpLoggingInterceptorFactory(
      AnalyticsKitNetworkModule module) {
    this.module = module;
  }

  @Override
  public HttpLoggingInterceptor get() {
    return proxyProvidesHttpLoggingInterceptor(module);
  }

  public static AnalyticsKitNetworkModule_ProvidesHttpLoggingInterceptorFactory create(
      AnalyticsKitNetworkModule module) {
    return new AnalyticsKitNetworkModule_ProvidesHttpLoggingInterceptorFactory(module);
  }

  public static HttpLoggingInterceptor proxyProvidesHttpLoggingInterceptor(
      AnalyticsKitNetworkModule instance) {
    return Preconditions.d(instance.provideLoggingInterceptor());
  }
}
