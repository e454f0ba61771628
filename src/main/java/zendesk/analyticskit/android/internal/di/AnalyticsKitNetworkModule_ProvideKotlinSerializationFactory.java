/*
 * Supplies the Retrofit Converter.Factory that turns HTTP bodies into objects and back. It does
 * this by handing a kotlinx.serialization Json to
 * AnalyticsKitNetworkModule.provideConverterFactory. get() resolves the Json provider and calls
 * the static proxy, which passes the result through Preconditions.d.
 */
package zendesk.analyticskit.android.internal.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import kotlinx.serialization.json.Json;

import retrofit2.Converter;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AnalyticsKitNetworkModule_ProvideKotlinSerializationFactory implements Factory<Converter.Factory> {
  public final AnalyticsKitNetworkModule module;

  public final Provider<Json> jsonProvider;

  public AnalyticsKitNetworkModule_ProvideKotlinSerializationFactory(
      AnalyticsKitNetworkModule module, Provider<Json> jsonProvider) {
    this.module = module;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public Converter.Factory get() {
    return proxyProvideKotlinSerialization(module, jsonProvider.get());
  }

  public static AnalyticsKitNetworkModule_ProvideKotlinSerializationFactory create(
      AnalyticsKitNetworkModule module, Provider<Json> jsonProvider) {
    return new AnalyticsKitNetworkModule_ProvideKotlinSerializationFactory(module, jsonProvider);
  }

  public static Converter.Factory proxyProvideKotlinSerialization(AnalyticsKitNetworkModule instance,
      Json json) {
    // The Json passed here decides how request and response bodies are encoded. The component
    // supplies it from KotlinxSerializationModule, the same source the storage serializer uses.
    return Preconditions.d(instance.provideConverterFactory(json));
  }
}
