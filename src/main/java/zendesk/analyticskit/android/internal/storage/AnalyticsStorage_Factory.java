/*
 * Builds AnalyticsStorage objects for Dagger from three providers: a Storage, a
 * CoroutineDispatcher and a Json. get() asks each provider for a value and forwards them to
 * newInstance, which calls the AnalyticsStorage constructor directly. create() only wraps the
 * providers in a new factory and asks none of them for a value.
 */
package zendesk.analyticskit.android.internal.storage;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.serialization.json.Json;

import zendesk.storage.android.Storage;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AnalyticsStorage_Factory implements Factory<AnalyticsStorage> {
  public final Provider<Storage> storageProvider;

  public final Provider<CoroutineDispatcher> dispatcherProvider;

  public final Provider<Json> jsonProvider;

  public AnalyticsStorage_Factory(Provider<Storage> storageProvider,
      Provider<CoroutineDispatcher> dispatcherProvider, Provider<Json> jsonProvider) {
    this.storageProvider = storageProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public AnalyticsStorage get() {
    // The three values are fetched anew on each call and passed in constructor order (storage,
    // dispatcher, json), so swapping the order here would not compile only where the types differ.
    return newInstance(storageProvider.get(), dispatcherProvider.get(), jsonProvider.get());
  }

  public static AnalyticsStorage_Factory create(Provider<Storage> storageProvider,
      Provider<CoroutineDispatcher> dispatcherProvider, Provider<Json> jsonProvider) {
    return new AnalyticsStorage_Factory(storageProvider, dispatcherProvider, jsonProvider);
  }

  /**
   * Lets callers that already hold the three dependencies build an AnalyticsStorage without going
   * through any provider.
   */
  public static AnalyticsStorage newInstance(Storage storage, CoroutineDispatcher dispatcher,
      Json json) {
    return new AnalyticsStorage(storage, dispatcher, json);
  }
}
