/*
 * Builds ConversationDescriptionProvider objects from MessagingSettings; the settings provider is
 * set through the public field instead of a constructor.
 */
package zendesk.messaging.android.internal.conversationscreen;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import zendesk.android.messaging.model.MessagingSettings;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ConversationDescriptionProvider_Factory implements Factory<ConversationDescriptionProvider> {
  /**
   * Must be assigned before get() is called, since get() reads from it.
   */
  public Provider<MessagingSettings> settingsProvider;

  @Override
  public ConversationDescriptionProvider get() {
    return newInstance(settingsProvider.get());
  }

  public static ConversationDescriptionProvider newInstance(MessagingSettings settings) {
    return new ConversationDescriptionProvider(settings);
  }
}
