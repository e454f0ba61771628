/*
 * Assembles an AnalyticsRepository from five inputs: settings, the service, storage, a coroutine
 * scope and a dispatcher. The constructor only stores the five providers, and nothing is resolved
 * until get(). get() asks each provider in turn and passes the results to newInstance in the order
 * the AnalyticsRepository constructor expects.
 */
package zendesk.analyticskit.android.internal.data;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

import zendesk.analyticskit.android.internal.storage.AnalyticsStorage;
import zendesk.analyticskit.android.model.AnalyticsSettings;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AnalyticsRepository_Factory implements Factory<AnalyticsRepository> {
  public final Provider<AnalyticsSettings> settingsProvider;

  public final Provider<AnalyticsService> serviceProvider;

  public final Provider<AnalyticsStorage> storageProvider;

  public final Provider<CoroutineScope> scopeProvider;

  public final Provider<CoroutineDispatcher> dispatcherProvider;

  public AnalyticsRepository_Factory(Provider<AnalyticsSettings> settingsProvider,
      Provider<AnalyticsService> serviceProvider, Provider<AnalyticsStorage> storageProvider,
      Provider<CoroutineScope> scopeProvider, Provider<CoroutineDispatcher> dispatcherProvider) {
    this.settingsProvider = settingsProvider;
    this.serviceProvider = serviceProvider;
    this.storageProvider = storageProvider;
    this.scopeProvider = scopeProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public AnalyticsRepository get() {
    // The providers are queried left to right, so settings are resolved before the service,
    // storage, scope and dispatcher; a provider that throws stops construction before the later
    // ones run.
    return newInstance(settingsProvider.get(), serviceProvider.get(), storageProvider.get(), scopeProvider.get(), dispatcherProvider.get());
  }

  public static AnalyticsRepository_Factory create(Provider<AnalyticsSettings> settingsProvider,
      Provider<AnalyticsService> serviceProvider, Provider<AnalyticsStorage> storageProvider,
      Provider<CoroutineScope> scopeProvider, Provider<CoroutineDispatcher> dispatcherProvider) {
    return new AnalyticsRepository_Factory(settingsProvider, serviceProvider, storageProvider, scopeProvider, dispatcherProvider);
  }

  /**
   * Static entry point that skips providers entirely for callers that already hold concrete
   * instances; the argument order must match the AnalyticsRepository constructor.
   */
  public static AnalyticsRepository newInstance(AnalyticsSettings settings,
      AnalyticsService service, AnalyticsStorage storage, CoroutineScope scope,
      CoroutineDispatcher dispatcher) {
    return new AnalyticsRepository(settings, service, storage, scope, dispatcher);
  }
}
