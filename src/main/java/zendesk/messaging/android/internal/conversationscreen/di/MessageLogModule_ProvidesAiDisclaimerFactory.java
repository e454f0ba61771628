/*
 * Gives Dagger the MessageAuthorLabelProvider.AiDisclaimer by passing the MessagingSettings from
 * its provider to the MessageLogModule's providesAiDisclaimer. The result passes through
 * Preconditions.d before it is returned.
 */
package zendesk.messaging.android.internal.conversationscreen.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import zendesk.android.messaging.model.MessagingSettings;
import zendesk.messaging.android.internal.conversationscreen.MessageAuthorLabelProvider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class MessageLogModule_ProvidesAiDisclaimerFactory implements Factory<MessageAuthorLabelProvider.AiDisclaimer> {
    /**
     * Both fields are public and no constructor sets them, so they must be assigned before get()
     * is called.
     */
    public MessageLogModule messageLogModule;
    public Provider<MessagingSettings> messagingSettingsProvider;
    @Override
    public MessageAuthorLabelProvider.AiDisclaimer get() {
        return providesAiDisclaimer(messageLogModule, messagingSettingsProvider.get());
    }

    /**
     * Uses no state of this class; the settings are read once per get() call and passed straight
     * on.
     */
    public static MessageAuthorLabelProvider.AiDisclaimer providesAiDisclaimer(MessageLogModule instance,
            MessagingSettings messagingSettings) {
        return Preconditions.d(instance.providesAiDisclaimer(messagingSettings));
    }
}
