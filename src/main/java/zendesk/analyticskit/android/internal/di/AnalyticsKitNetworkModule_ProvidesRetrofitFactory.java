/*
 * Supplies the Retrofit instance behind AnalyticsService by passing a base URL, an OkHttpClient
 * and a Converter.Factory to AnalyticsKitNetworkModule.provideRetrofit. get() resolves the three
 * providers in that order and calls the static proxy, whose result passes through Preconditions.d.
 */
package zendesk.analyticskit.android.internal.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AnalyticsKitNetworkModule_ProvidesRetrofitFactory implements Factory<Retrofit> {
  public final AnalyticsKitNetworkModule module;

  /**
   * In the component, this is the provider built from AnalyticsKitModule.provideStorageKey, so the
   * String that module method returns is the base URL handed to provideRetrofit.
   */
  public final Provider<String> baseUrlProvider;

  public final Provider<OkHttpClient> okHttpClientProvider;

  public final Provider<Converter.Factory> converterFactoryProvider;

  public AnalyticsKitNetworkModule_ProvidesRetrofitFactory(AnalyticsKitNetworkModule module,
      Provider<String> baseUrlProvider, Provider<OkHttpClient> okHttpClientProvider,
      Provider<Converter.Factory> converterFactoryProvider) {
    this.module = module;
    this.baseUrlProvider = baseUrlProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.converterFactoryProvider = converterFactoryProvider;
  }

  @Override
  public Retrofit get() {
    // Asking for Retrofit pulls in the whole client chain: the OkHttpClient provider in turn
    // resolves the logging interceptor, the header interceptor and the cache directory.
    return proxyProvidesRetrofit(module, baseUrlProvider.get(), okHttpClientProvider.get(), converterFactoryProvider.get());
  }

  public static AnalyticsKitNetworkModule_ProvidesRetrofitFactory create(
      AnalyticsKitNetworkModule module, Provider<String> baseUrlProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<Converter.Factory> converterFactoryProvider) {
    return new AnalyticsKitNetworkModule_ProvidesRetrofitFactory(module, baseUrlProvider, okHttpClientProvider, converterFactoryProvider);
  }

  public static Retrofit proxyProvidesRetrofit(AnalyticsKitNetworkModule instance, String baseUrl,
      OkHttpClient okHttpClient, Converter.Factory converterFactory) {
    return Preconditions.d(instance.provideRetrofit(baseUrl, okHttpClient, converterFactory));
  }
}
