/*
 * Builds and wires the analytics object graph from three caller inputs: an Android Context,
 * AnalyticsSettings and a CoroutineScope. factory() returns a Factory whose create sends each
 * input through Preconditions.b, makes fresh module instances and passes everything to
 * AnalyticsKitComponentImpl. The constructor calls initialize, which links one provider per
 * dependency: settings and network pieces first, then storage, the repository and
 * DefaultAnalyticsKit. The analytics factories' create methods only store their inputs, so the kit
 * and what it needs are built when getAnalyticsKit asks the final provider.
 */
package zendesk.analyticskit.android.internal.di;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.io.File;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;

import zendesk.analyticskit.android.AnalyticsKit;
import zendesk.analyticskit.android.internal.DefaultAnalyticsKit;
import zendesk.analyticskit.android.internal.DefaultAnalyticsKit_Factory;
import zendesk.analyticskit.android.internal.data.AnalyticsRepository;
import zendesk.analyticskit.android.internal.data.AnalyticsRepository_Factory;
import zendesk.analyticskit.android.internal.data.AnalyticsService;
import zendesk.analyticskit.android.internal.storage.AnalyticsStorage;
import zendesk.analyticskit.android.internal.storage.AnalyticsStorageSerializer;
import zendesk.analyticskit.android.internal.storage.AnalyticsStorageSerializer_Factory;
import zendesk.analyticskit.android.internal.storage.AnalyticsStorage_Factory;
import zendesk.analyticskit.android.model.AnalyticsSettings;
import zendesk.core.android.internal.di.CoroutineDispatchersModule;
import zendesk.core.android.internal.di.CoroutineDispatchersModule_IoDispatcherFactory;
import zendesk.core.android.internal.di.CoroutineDispatchersModule_PersistenceDispatcherFactory;
import zendesk.core.android.internal.di.KotlinxSerializationModule_ProvideJsonFactory;
import zendesk.core.ui.android.internal.local.LocaleProvider;
import zendesk.core.ui.android.internal.local.LocaleProvider_Factory;
import zendesk.okhttp.HeaderInterceptor;
import zendesk.storage.android.Storage;
import zendesk.storage.android.StorageType;

@DaggerGenerated
public final class DaggerAnalyticsKitComponent {
  /**
   * Each call returns a new Factory that has no fields, so one Factory can create any number of
   * independent components.
   */
  public static AnalyticsKitComponent.Factory factory() {
    return new Factory();
  }

  public static final class Factory implements AnalyticsKitComponent.Factory {
    @Override
    public AnalyticsKitComponent create(Context context, AnalyticsSettings settings,
        CoroutineScope scope) {
      // All three inputs go through Preconditions.b before any module is made or wired.
      Preconditions.b(context);
      Preconditions.b(settings);
      Preconditions.b(scope);
      // New module instances are made on every create call, so no module state is shared between
      // two components.
      return new AnalyticsKitComponentImpl(new AnalyticsKitModule(), new AnalyticsKitNetworkModule(), new CoroutineDispatchersModule(), context, settings, scope);
    }
  }

  public static final class AnalyticsKitComponentImpl implements AnalyticsKitComponent {
    public final AnalyticsKitComponentImpl self = this;

    public Provider<AnalyticsSettings> settingsProvider;

    public Provider<String> baseUrlProvider;

    public Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider;

    public Provider<Context> contextProvider;

    public Provider<LocaleProvider> localeProviderProvider;

    public Provider<HeaderInterceptor> headerInterceptorProvider;

    public Provider<File> cacheDirProvider;

    public Provider<OkHttpClient> okHttpClientProvider;

    public Provider<Converter.Factory> converterFactoryProvider;

    public Provider<Retrofit> retrofitProvider;

    public Provider<AnalyticsService> analyticsServiceProvider;

    public Provider<AnalyticsStorageSerializer> serializerProvider;

    public Provider<StorageType> storageTypeProvider;

    public Provider<Storage> storageProvider;

    public Provider<CoroutineDispatcher> persistenceDispatcherProvider;

    public Provider<AnalyticsStorage> analyticsStorageProvider;

    public Provider<CoroutineScope> scopeProvider;

    public Provider<CoroutineDispatcher> ioDispatcherProvider;

    /**
     * This provider is not wrapped by DoubleCheck.c, so each get() on it runs
     * AnalyticsRepository_Factory.get() and makes a new AnalyticsRepository.
     */
    public Provider<AnalyticsRepository> analyticsRepositoryProvider;

    public Provider<DefaultAnalyticsKit> defaultAnalyticsKitProvider;

    /**
     * Final provider returned by getAnalyticsKit. It is typed as a wildcard of AnalyticsKit
     * because it is DoubleCheck.c applied to the DefaultAnalyticsKit provider.
     */
    public Provider<? extends AnalyticsKit> analyticsKitProvider;

    public AnalyticsKitComponentImpl(AnalyticsKitModule analyticsKitModuleParam,
        AnalyticsKitNetworkModule analyticsKitNetworkModuleParam,
        CoroutineDispatchersModule coroutineDispatchersModuleParam, Context contextParam,
        AnalyticsSettings settingsParam, CoroutineScope scopeParam) {

      initialize(analyticsKitModuleParam, analyticsKitNetworkModuleParam, coroutineDispatchersModuleParam, contextParam, settingsParam, scopeParam);

    }

    /**
     * Order matters here. Each factory's create stores the provider references it receives, so a
     * field must be assigned before it is passed on. Moving a line above the lines that set its
     * inputs would leave that factory holding null.
     */
    public final void initialize(final AnalyticsKitModule analyticsKitModuleParam,
        final AnalyticsKitNetworkModule analyticsKitNetworkModuleParam,
        final CoroutineDispatchersModule coroutineDispatchersModuleParam,
        final Context contextParam, final AnalyticsSettings settingsParam,
        final CoroutineScope scopeParam) {
      this.settingsProvider = InstanceFactory.a(settingsParam);
      // The String from provideStorageKey is wired as baseUrlProvider and later handed to the
      // Retrofit factory as its base URL.
      this.baseUrlProvider = DoubleCheck.c(AnalyticsKitModule_ProvidesBaseUrlFactory.create(analyticsKitModuleParam, settingsProvider));
      this.httpLoggingInterceptorProvider = DoubleCheck.c(AnalyticsKitNetworkModule_ProvidesHttpLoggingInterceptorFactory.create(analyticsKitNetworkModuleParam));
      this.contextProvider = InstanceFactory.a(contextParam);
      this.localeProviderProvider = LocaleProvider_Factory.create(contextProvider);
      this.headerInterceptorProvider = DoubleCheck.c(AnalyticsKitNetworkModule_ProvidesHeaderInterceptorFactory.create(analyticsKitNetworkModuleParam, localeProviderProvider));
      this.cacheDirProvider = DoubleCheck.c(AnalyticsKitNetworkModule_ProvidesCacheDirFactory.create(analyticsKitNetworkModuleParam, contextProvider));
      this.okHttpClientProvider = DoubleCheck.c(AnalyticsKitNetworkModule_ProvidesOkHttpClientFactory.create(analyticsKitNetworkModuleParam, httpLoggingInterceptorProvider, headerInterceptorProvider, cacheDirProvider));
      // The converter's Json comes from KotlinxSerializationModule_ProvideJsonFactory. That same
      // factory class is asked again for the storage serializer and for AnalyticsStorage.
      this.converterFactoryProvider = DoubleCheck.c(AnalyticsKitNetworkModule_ProvideKotlinSerializationFactory.create(analyticsKitNetworkModuleParam, KotlinxSerializationModule_ProvideJsonFactory.create()));
      this.retrofitProvider = DoubleCheck.c(AnalyticsKitNetworkModule_ProvidesRetrofitFactory.create(analyticsKitNetworkModuleParam, baseUrlProvider, okHttpClientProvider, converterFactoryProvider));
      this.analyticsServiceProvider = DoubleCheck.c(AnalyticsKitNetworkModule_ProvidesAnalyticsServiceFactory.create(analyticsKitNetworkModuleParam, retrofitProvider));
      this.serializerProvider = AnalyticsStorageSerializer_Factory.create(KotlinxSerializationModule_ProvideJsonFactory.create());
      this.storageTypeProvider = DoubleCheck.c(AnalyticsKitModule_ProvidesStorageTypeFactory.create(analyticsKitModuleParam, serializerProvider));
      // Storage needs the settings, the StorageType and the Context, which is why settingsProvider
      // and contextProvider are set earlier in this method.
      this.storageProvider = DoubleCheck.c(AnalyticsKitModule_ProvidesAnalyticsKitStorageFactory.create(analyticsKitModuleParam, settingsProvider, storageTypeProvider, contextProvider));
      // Both dispatchers come from the same CoroutineDispatchersModule. The persistence one goes
      // to AnalyticsStorage, and the IO one set below goes to AnalyticsRepository.
      this.persistenceDispatcherProvider = CoroutineDispatchersModule_PersistenceDispatcherFactory.create(coroutineDispatchersModuleParam);
      this.analyticsStorageProvider = AnalyticsStorage_Factory.create(storageProvider, persistenceDispatcherProvider, KotlinxSerializationModule_ProvideJsonFactory.create());
      this.scopeProvider = InstanceFactory.a(scopeParam);
      this.ioDispatcherProvider = CoroutineDispatchersModule_IoDispatcherFactory.create(coroutineDispatchersModuleParam);
      this.analyticsRepositoryProvider = AnalyticsRepository_Factory.create(settingsProvider, analyticsServiceProvider, analyticsStorageProvider, scopeProvider, ioDispatcherProvider);
      this.defaultAnalyticsKitProvider = DefaultAnalyticsKit_Factory.create(analyticsRepositoryProvider);
      // Only this last step wraps the kit provider in DoubleCheck.c; the repository and
      // DefaultAnalyticsKit providers beneath it are left unwrapped.
      this.analyticsKitProvider = DoubleCheck.c(defaultAnalyticsKitProvider);
    }

    @Override
    public AnalyticsKit getAnalyticsKit() {
      // Each call asks analyticsKitProvider, which drives the chain: DefaultAnalyticsKit needs a
      // repository, and the repository needs settings, service, storage, scope and the IO
      // dispatcher.
      return analyticsKitProvider.get();
    }
  }
}
