/*
 * Builds a ConversationResolver for Dagger from a ConversationScreenModule and five dependencies:
 * a FeatureFlagManager, MessagingSettings, ConversationKit, a MessagingEventDispatcher and a
 * CoroutineDispatcher. get() reads each provider in that order and passes the values to the static
 * providesConversationResolver. That method calls the module's own method of the same name and
 * passes the result through Preconditions.d before returning it. Nothing here caches the result,
 * so each get() reads the providers again and calls the module again.
 */
package zendesk.messaging.android.internal.conversationscreen.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import kotlinx.coroutines.CoroutineDispatcher;

import zendesk.android.messaging.model.MessagingSettings;
import zendesk.conversationkit.android.ConversationKit;
import zendesk.core.android.internal.app.FeatureFlagManager;
import zendesk.messaging.android.internal.conversationscreen.ConversationResolver;
import zendesk.messaging.android.internal.events.MessagingEventDispatcher;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ConversationScreenModule_ProvidesConversationResolverFactory implements Factory<ConversationResolver> {
    /**
     * No constructor or create method sets these public fields. The module and all five providers
     * must be assigned before get() runs, or get() throws NullPointerException.
     */
    public ConversationScreenModule conversationScreenModule;
    public Provider<FeatureFlagManager> featureFlagManagerProvider;
    public Provider<MessagingSettings> messagingSettingsProvider;
    public Provider<ConversationKit> conversationKitProvider;
    public Provider<MessagingEventDispatcher> messagingEventDispatcherProvider;
    public Provider<CoroutineDispatcher> coroutineDispatcherProvider;
    @Override
    public ConversationResolver get() {
        return providesConversationResolver(conversationScreenModule, featureFlagManagerProvider.get(), messagingSettingsProvider.get(), conversationKitProvider.get(), messagingEventDispatcherProvider.get(), coroutineDispatcherProvider.get());
    }

    /**
     * Reads no field of this class, so a caller that already holds the module and the five
     * dependencies can call it without building a factory.
     */
    public static ConversationResolver providesConversationResolver(
        ConversationScreenModule instance,
        FeatureFlagManager featureFlagManager,
        MessagingSettings messagingSettings,
        ConversationKit conversationKit,
        MessagingEventDispatcher messagingEventDispatcher,
        CoroutineDispatcher coroutineDispatcher) {
        return Preconditions.d(instance.providesConversationResolver(featureFlagManager, messagingSettings, conversationKit, messagingEventDispatcher, coroutineDispatcher));
    }

}
