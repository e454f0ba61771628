/*
 * Supplies the StorageType used to build the analytics Storage, produced by
 * AnalyticsKitModule.provideStorageType from an AnalyticsStorageSerializer. get() resolves the
 * serializer and hands it to the static proxy, whose result goes through Preconditions.d.
 */
package zendesk.analyticskit.android.internal.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import zendesk.analyticskit.android.internal.storage.AnalyticsStorageSerializer;
import zendesk.storage.android.StorageType;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AnalyticsKitModule_ProvidesStorageTypeFactory implements Factory<StorageType> {
  public final AnalyticsKitModule module;

  /**
   * In the component, this provider comes from AnalyticsStorageSerializer_Factory over
   * KotlinxSerializationModule's Json provider, so the serializer's JSON setup comes from that
   * Json.
   */
  public final Provider<AnalyticsStorageSerializer> serializerProvider;

  public AnalyticsKitModule_ProvidesStorageTypeFactory(AnalyticsKitModule module,
      Provider<AnalyticsStorageSerializer> serializerProvider) {
    this.module = module;
    this.serializerProvider = serializerProvider;
  }

  @Override
  public StorageType get() {
    return proxyProvidesStorageType(module, serializerProvider.get());
  }

  public static AnalyticsKitModule_ProvidesStorageTypeFactory create(AnalyticsKitModule module,
      Provider<AnalyticsStorageSerializer> serializerProvider) {
    return new AnalyticsKitModule_ProvidesStorageTypeFactory(module, serializerProvider);
  }

  public static StorageType proxyProvidesStorageType(AnalyticsKitModule instance,
      AnalyticsStorageSerializer serializer) {
    return Preconditions.d(instance.provideStorageType(serializer));
  }
}
