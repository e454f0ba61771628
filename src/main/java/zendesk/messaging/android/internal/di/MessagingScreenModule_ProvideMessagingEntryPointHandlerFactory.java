/*
 * Supplies a MessagingEntryPointHandler for Dagger. get() reads a FeatureFlagManager, a
 * ConversationKit and MessagingSettings from their providers, in that order. The static
 * provideMessagingEntryPointHandler hands them to the MessagingScreenModule and passes the result
 * through Preconditions.d.
 */
package zendesk.messaging.android.internal.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import zendesk.android.messaging.model.MessagingSettings;
import zendesk.conversationkit.android.ConversationKit;
import zendesk.core.android.internal.app.FeatureFlagManager;
import zendesk.messaging.android.internal.MessagingEntryPointHandler;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class MessagingScreenModule_ProvideMessagingEntryPointHandlerFactory implements Factory<MessagingEntryPointHandler> {
  /**
   * Public, non-final and set by no constructor, so the module and all three providers must be
   * assigned before get(), or it throws NullPointerException.
   */
  public MessagingScreenModule messagingScreenModule;

  public Provider<FeatureFlagManager> featureFlagManagerProvider;

  public Provider<ConversationKit> conversationKitProvider;

  public Provider<MessagingSettings> messagingSettingsProvider;

  @Override
  public MessagingEntryPointHandler get() {
    return provideMessagingEntryPointHandler(messagingScreenModule, featureFlagManagerProvider.get(), conversationKitProvider.get(), messagingSettingsProvider.get());
  }

  /**
   * The argument order is feature flags, then ConversationKit, then settings, which matches the
   * module call below. Reordering the parameters of either one must be mirrored in the other.
   */
  public static MessagingEntryPointHandler provideMessagingEntryPointHandler(
      MessagingScreenModule instance, FeatureFlagManager featureFlagManager,
      ConversationKit conversationKit, MessagingSettings messagingSettings) {
    return Preconditions.d(instance.provideMessagingEntryPointHandler(featureFlagManager, conversationKit, messagingSettings));
  }
}
