/*
 * Supplies the String that the component injects as the Retrofit base URL. The value comes from
 * AnalyticsKitModule.provideStorageKey applied to the current AnalyticsSettings, passed through
 * Preconditions.d.
 */
package zendesk.analyticskit.android.internal.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import zendesk.analyticskit.android.model.AnalyticsSettings;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AnalyticsKitModule_ProvidesBaseUrlFactory implements Factory<String> {
  public final AnalyticsKitModule module;

  public final Provider<AnalyticsSettings> settingsProvider;

  public AnalyticsKitModule_ProvidesBaseUrlFactory(AnalyticsKitModule module,
      Provider<AnalyticsSettings> settingsProvider) {
    this.module = module;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public String get() {
    return proxyProvidesBaseUrl(module, settingsProvider.get());
  }

  public static AnalyticsKitModule_ProvidesBaseUrlFactory create(AnalyticsKitModule module,
      Provider<AnalyticsSettings> settingsProvider) {
    return new AnalyticsKitModule_ProvidesBaseUrlFactory(module, settingsProvider);
  }

  public static String proxyProvidesBaseUrl(AnalyticsKitModule instance,
      AnalyticsSettings settings) {
    // The String produced here feeds AnalyticsKitNetworkModule_ProvidesRetrofitFactory as its
    // baseUrl, so any change to provideStorageKey changes the endpoint Retrofit targets.
    return Preconditions.d(instance.provideStorageKey(settings));
  }
}
