/*
 * Supplies the Storage instance by delegating to AnalyticsKitModule.createStorage with settings, a
 * StorageType and an Android Context. get() resolves the three providers and routes them through
 * the static proxy method. The proxy passes the module's result through Preconditions.d before
 * returning it.
 */
package zendesk.analyticskit.android.internal.di;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import zendesk.analyticskit.android.model.AnalyticsSettings;
import zendesk.storage.android.Storage;
import zendesk.storage.android.StorageType;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AnalyticsKitModule_ProvidesAnalyticsKitStorageFactory implements Factory<Storage> {
  public final AnalyticsKitModule module;

  public final Provider<AnalyticsSettings> settingsProvider;

  /**
   * Supplies the StorageType that createStorage combines with the settings and the context.
   */
  public final Provider<StorageType> storageTypeProvider;

  /**
   * In the component, this provider is built from the Context passed to Factory.create.
   */
  public final Provider<Context> contextProvider;

  public AnalyticsKitModule_ProvidesAnalyticsKitStorageFactory(AnalyticsKitModule module,
      Provider<AnalyticsSettings> settingsProvider, Provider<StorageType> storageTypeProvider,
      Provider<Context> contextProvider) {
    this.module = module;
    this.settingsProvider = settingsProvider;
    this.storageTypeProvider = storageTypeProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public Storage get() {
    // Providers are resolved in argument order: settings, storage type, then context. The storage
    // type itself depends on the serializer chain wired in the component.
    return proxyProvidesAnalyticsKitStorage(module, settingsProvider.get(), storageTypeProvider.get(), contextProvider.get());
  }

  public static AnalyticsKitModule_ProvidesAnalyticsKitStorageFactory create(
      AnalyticsKitModule module, Provider<AnalyticsSettings> settingsProvider,
      Provider<StorageType> storageTypeProvider, Provider<Context> contextProvider) {
    return new AnalyticsKitModule_ProvidesAnalyticsKitStorageFactory(module, settingsProvider, storageTypeProvider, contextProvider);
  }

  public static Storage proxyProvidesAnalyticsKitStorage(AnalyticsKitModule instance,
      AnalyticsSettings settings, StorageType storageType, Context context) {
    return Preconditions.d(instance.createStorage(settings, storageType, context));
  }
}
