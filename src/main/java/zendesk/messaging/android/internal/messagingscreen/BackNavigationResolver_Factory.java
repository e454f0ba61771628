/*
 * Builds a BackNavigationResolver: get() draws a ConversationKit and a MessagingSettings from the
 * two provider fields and passes them to the static newInstance, which callers already holding
 * both values can use directly.
 */
package zendesk.messaging.android.internal.messagingscreen;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import zendesk.android.messaging.model.MessagingSettings;
import zendesk.conversationkit.android.ConversationKit;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class BackNavigationResolver_Factory implements Factory<BackNavigationResolver> {
  public Provider<ConversationKit> kitProvider;

  public Provider<MessagingSettings> settingsProvider;

  @Override
  public BackNavigationResolver get() {
    // Both provider fields must be assigned first, since nothing here sets them; each call asks
    // the providers anew.
    return newInstance(kitProvider.get(), settingsProvider.get());
  }

  public static BackNavigationResolver newInstance(ConversationKit kit,
      MessagingSettings settings) {
    return new BackNavigationResolver(kit, settings);
  }
}
