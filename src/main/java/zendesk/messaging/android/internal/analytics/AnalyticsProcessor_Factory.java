/*
 * Builds AnalyticsProcessor objects for Dagger from four providers: an AnalyticsKit, a
 * ConversationKit, a LocaleProvider and MessagingSettings. get() asks each provider for its value
 * and passes all four to newInstance, which calls the AnalyticsProcessor constructor. create()
 * only stores the providers in a new factory and asks none of them for a value, so nothing is
 * resolved until get() runs.
 */
package zendesk.messaging.android.internal.analytics;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import zendesk.analyticskit.android.AnalyticsKit;
import zendesk.android.messaging.model.MessagingSettings;
import zendesk.conversationkit.android.ConversationKit;
import zendesk.core.ui.android.internal.local.LocaleProvider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AnalyticsProcessor_Factory implements Factory<AnalyticsProcessor> {
  public final Provider<AnalyticsKit> kitProvider;

  public final Provider<ConversationKit> conversationKitProvider;

  /**
   * The doubled name is a provider of a LocaleProvider, not a typo: it yields the LocaleProvider
   * passed to the processor.
   */
  public final Provider<LocaleProvider> localeProviderProvider;

  public final Provider<MessagingSettings> settingsProvider;

  public AnalyticsProcessor_Factory(Provider<AnalyticsKit> kitProvider,
      Provider<ConversationKit> conversationKitProvider,
      Provider<LocaleProvider> localeProviderProvider,
      Provider<MessagingSettings> settingsProvider) {
    this.kitProvider = kitProvider;
    this.conversationKitProvider = conversationKitProvider;
    this.localeProviderProvider = localeProviderProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public AnalyticsProcessor get() {
    // All four providers are consulted on every call, in constructor order kit, conversationKit,
    // localeProvider, settings, so each get() builds a new processor.
    return newInstance(kitProvider.get(), conversationKitProvider.get(), localeProviderProvider.get(), settingsProvider.get());
  }

  public static AnalyticsProcessor_Factory create(Provider<AnalyticsKit> kitProvider,
      Provider<ConversationKit> conversationKitProvider,
      Provider<LocaleProvider> localeProviderProvider,
      Provider<MessagingSettings> settingsProvider) {
    return new AnalyticsProcessor_Factory(kitProvider, conversationKitProvider, localeProviderProvider, settingsProvider);
  }

  /**
   * Direct construction path for callers that already hold all four dependencies.
   */
  public static AnalyticsProcessor newInstance(AnalyticsKit kit,
      ConversationKit conversationKit, LocaleProvider localeProvider,
      MessagingSettings settings) {
    return new AnalyticsProcessor(kit, conversationKit, localeProvider, settings);
  }
}
