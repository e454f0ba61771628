/*
 * Builds MessageAuthorLabelProvider objects from the AiDisclaimer nested type; its provider comes
 * from a public field rather than a constructor.
 */
package zendesk.messaging.android.internal.conversationscreen;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class MessageAuthorLabelProvider_Factory implements Factory<MessageAuthorLabelProvider> {
  /**
   * Must be assigned before get() is called, because get() reads the disclaimer from it on every
   * call.
   */
  public Provider<MessageAuthorLabelProvider.AiDisclaimer> disclaimerProvider;

  @Override
  public MessageAuthorLabelProvider get() {
    return newInstance(disclaimerProvider.get());
  }

  public static MessageAuthorLabelProvider newInstance(MessageAuthorLabelProvider.AiDisclaimer disclaimer) {
    return new MessageAuthorLabelProvider(disclaimer);
  }
}
