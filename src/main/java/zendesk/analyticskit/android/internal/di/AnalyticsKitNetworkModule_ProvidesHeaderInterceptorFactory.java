/*
 * Supplies the HeaderInterceptor attached to the analytics OkHttp client, built by
 * AnalyticsKitNetworkModule.provideHeaderInterceptor from a LocaleProvider. get() resolves the
 * LocaleProvider and then calls the static proxy; the result passes through Preconditions.d.
 */
package zendesk.analyticskit.android.internal.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import zendesk.core.ui.android.internal.local.LocaleProvider;
import zendesk.okhttp.HeaderInterceptor;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AnalyticsKitNetworkModule_ProvidesHeaderInterceptorFactory implements Factory<HeaderInterceptor> {
  public final AnalyticsKitNetworkModule module;

  /**
   * Provider of a LocaleProvider, hence the doubled name. In the component it comes from
   * LocaleProvider_Factory over the Context provider, so the LocaleProvider is built from the
   * component's Context.
   */
  public final Provider<LocaleProvider> localeProviderProvider;

  public AnalyticsKitNetworkModule_ProvidesHeaderInterceptorFactory(
      AnalyticsKitNetworkModule module, Provider<LocaleProvider> localeProviderProvider) {
    this.module = module;
    this.localeProviderProvider = localeProviderProvider;
  }

  @Override
  public HeaderInterceptor get() {
    return proxyProvidesHeaderInterceptor(module, localeProviderProvider.get());
  }

  public static AnalyticsKitNetworkModule_ProvidesHeaderInterceptorFactory create(
      AnalyticsKitNetworkModule module, Provider<LocaleProvider> localeProviderProvider) {
    return new AnalyticsKitNetworkModule_ProvidesHeaderInterceptorFactory(module, localeProviderProvider);
  }

  public static HeaderInterceptor proxyProvidesHeaderInterceptor(AnalyticsKitNetworkModule instance,
      LocaleProvider localeProvider) {
    return Preconditions.d(instance.provideHeaderInterceptor(localeProvider));
  }
}
