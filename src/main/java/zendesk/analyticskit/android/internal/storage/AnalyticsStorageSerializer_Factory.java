/*
 * Builds AnalyticsStorageSerializer objects for Dagger: get() pulls a Json from the stored
 * provider and passes it to newInstance, which calls the constructor, while create() wraps a
 * provider into a new factory.
 */
package zendesk.analyticskit.android.internal.storage;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import kotlinx.serialization.json.Json;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AnalyticsStorageSerializer_Factory implements Factory<AnalyticsStorageSerializer> {
  public final Provider<Json> jsonProvider;

  public AnalyticsStorageSerializer_Factory(Provider<Json> jsonProvider) {
    this.jsonProvider = jsonProvider;
  }

  @Override
  public AnalyticsStorageSerializer get() {
    // The provider is asked again on every call, so whether serializers share one Json depends on
    // how that provider is scoped.
    return newInstance(jsonProvider.get());
  }

  public static AnalyticsStorageSerializer_Factory create(Provider<Json> jsonProvider) {
    return new AnalyticsStorageSerializer_Factory(jsonProvider);
  }

  public static AnalyticsStorageSerializer newInstance(Json json) {
    return new AnalyticsStorageSerializer(json);
  }
}
