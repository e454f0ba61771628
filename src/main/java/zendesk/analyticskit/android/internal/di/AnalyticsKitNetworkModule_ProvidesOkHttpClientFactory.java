/*
 * Supplies the OkHttpClient for analytics calls by combining a logging interceptor, a header
 * interceptor and a cache directory in AnalyticsKitNetworkModule.provideOkHttpClient. Construction
 * only stores the module and the three providers; get() resolves them in order and hands them to
 * the static proxy. The client returned here feeds the Retrofit factory, so changes to the
 * interceptors or the cache affect every analytics request.
 */
package zendesk.analyticskit.android.internal.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import zendesk.okhttp.HeaderInterceptor;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AnalyticsKitNetworkModule_ProvidesOkHttpClientFactory implements Factory<OkHttpClient> {
  public final AnalyticsKitNetworkModule module;

  public final Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider;

  public final Provider<HeaderInterceptor> headerInterceptorProvider;

  /**
   * Cache directory provider; in the component it resolves through provideCacheDir with the
   * Android Context.
   */
  public final Provider<File> cacheDirProvider;

  public AnalyticsKitNetworkModule_ProvidesOkHttpClientFactory(AnalyticsKitNetworkModule module,
      Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider,
      Provider<HeaderInterceptor> headerInterceptorProvider, Provider<File> cacheDirProvider) {
    this.module = module;
    this.httpLoggingInterceptorProvider = httpLoggingInterceptorProvider;
    this.headerInterceptorProvider = headerInterceptorProvider;
    this.cacheDirProvider = cacheDirProvider;
  }

  @Override
  public OkHttpClient get() {
    // Resolution order is logging interceptor, header interceptor, then cache directory. Resolving
    // the header interceptor first builds its LocaleProvider from the Context.
    return proxyProvidesOkHttpClient(module, httpLoggingInterceptorProvider.get(), headerInterceptorProvider.get(), cacheDirProvider.get());
  }

  public static AnalyticsKitNetworkModule_ProvidesOkHttpClientFactory create(
      AnalyticsKitNetworkModule module,
      Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider,
      Provider<HeaderInterceptor> headerInterceptorProvider, Provider<File> cacheDirProvider) {
    return new AnalyticsKitNetworkModule_ProvidesOkHttpClientFactory(module, httpLoggingInterceptorProvider, headerInterceptorProvider, cacheDirProvider);
  }

  public static OkHttpClient proxyProvidesOkHttpClient(AnalyticsKitNetworkModule instance,
      HttpLoggingInterceptor httpLoggingInterceptor, HeaderInterceptor headerInterceptor,
      File cacheDir) {
    return Preconditions.d(instance.provideOkHttpClient(httpLoggingInterceptor, headerInterceptor, cacheDir));
  }
}
