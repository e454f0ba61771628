/*
 * Dagger module for the messaging screen: it picks an entry point handler from a feature flag and
 * wraps that handler, analytics, the event dispatcher and saved-state inputs in a
 * MessagingScreenViewModelFactory. The second provider consumes the first one's result, and
 * neither is scoped, so each request builds a new object.
 */
package zendesk.messaging.android.internal.di

import android.os.Bundle
import androidx.savedstate.SavedStateRegistryOwner
import dagger.Module
import dagger.Provides
import zendesk.android.messaging.model.MessagingSettings
import zendesk.conversationkit.android.ConversationKit
import zendesk.core.android.internal.app.FeatureFlagManager
import zendesk.messaging.android.internal.DefaultMessagingEntryPointHandler
import zendesk.messaging.android.internal.LegacyMessagingEntryPointHandler
import zendesk.messaging.android.internal.MessagingEntryPointHandler
import zendesk.messaging.android.internal.analytics.AnalyticsProcessor
import zendesk.messaging.android.internal.events.MessagingEventDispatcher
import zendesk.messaging.android.internal.messagingscreen.MessagingScreenViewModelFactory

@Module
internal class MessagingScreenModule {

    @Provides
    fun provideMessagingEntryPointHandler(
        featureFlagManager: FeatureFlagManager,
        conversationKit: ConversationKit,
        messagingSettings: MessagingSettings,
    ): MessagingEntryPointHandler {
        // The flag is read when the binding is requested, so a change only affects handlers
        // created afterwards; both implementations take the same two inputs.
        return if (featureFlagManager.isMessagingEntryPointEnabled()) {
            DefaultMessagingEntryPointHandler(
                conversationKit = conversationKit,
                messagingSettings = messagingSettings,
            )
        } else {
            LegacyMessagingEntryPointHandler(
                conversationKit = conversationKit,
                messagingSettings = messagingSettings,
            )
        }
    }

    /**
     * Requires a SavedStateRegistryOwner and a nullable Bundle in the graph, for example the
     * instances bound by the activity component's factory.
     */
    @Provides
    fun provideMessagingScreenViewModelFactory(
        messagingEntryPointHandler: MessagingEntryPointHandler,
        analyticsProcessor: AnalyticsProcessor,
        messagingEventDispatcher: MessagingEventDispatcher,
        savedStateRegistryOwner: SavedStateRegistryOwner,
        defaultArgs: Bundle?
    ): MessagingScreenViewModelFactory {
        return MessagingScreenViewModelFactory(
            messagingEntryPointHandler = messagingEntryPointHandler,
            analyticsProcessor = analyticsProcessor,
            internalMessagingObserver = messagingEventDispatcher,
            stateRegistryOwner = savedStateRegistryOwner,
            defaultArgs = defaultArgs
        )
    }
}
