/*
 * Supplies the AnalyticsService API that the repository calls, created by
 * AnalyticsKitNetworkModule.provideAnalyticsService from a Retrofit instance. get() resolves
 * Retrofit first. In the component, that means the base URL, OkHttp client and converter are all
 * obtained before the service exists.
 */
package zendesk.analyticskit.android.internal.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import retrofit2.Retrofit;

import zendesk.analyticskit.android.internal.data.AnalyticsService;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AnalyticsKitNetworkModule_ProvidesAnalyticsServiceFactory implements Factory<AnalyticsService> {
  public final AnalyticsKitNetworkModule module;

  public final Provider<Retrofit> retrofitProvider;

  public AnalyticsKitNetworkModule_ProvidesAnalyticsServiceFactory(AnalyticsKitNetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AnalyticsService get() {
    return proxyProvidesAnalyticsService(module, retrofitProvider.get());
  }

  public static AnalyticsKitNetworkModule_ProvidesAnalyticsServiceFactory create(
      AnalyticsKitNetworkModule module, Provider<Retrofit> retrofitProvider) {
    return new AnalyticsKitNetworkModule_ProvidesAnalyticsServiceFactory(module, retrofitProvider);
  }

  public static AnalyticsService proxyProvidesAnalyticsService(AnalyticsKitNetworkModule instance,
      Retrofit retrofit) {
    // Whatever provideAnalyticsService returns goes through Preconditions.d before the component
    // hands it to AnalyticsRepository_Factory as the service input.
    return Preconditions.d(instance.provideAnalyticsService(retrofit));
  }
}
