/*
 * Builds the messaging screen's view model, handing it the saved-state handle that the AndroidX
 * saved-state factory supplies. The entry point handler, analytics processor and event dispatcher
 * given to this factory are passed through to each model it creates.
 */
package zendesk.messaging.android.internal.messagingscreen

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import zendesk.messaging.android.internal.MessagingEntryPointHandler
import zendesk.messaging.android.internal.analytics.AnalyticsProcessor
import zendesk.messaging.android.internal.events.MessagingEventDispatcher

internal class MessagingScreenViewModelFactory(
    private val entryPointHandler: MessagingEntryPointHandler,
    private val analyticsProcessor: AnalyticsProcessor,
    private val eventDispatcher: MessagingEventDispatcher,
    owner: SavedStateRegistryOwner,
    defaultArgs: Bundle?
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    /**
     * The key and modelClass are not consulted. Every call returns a MessagingScreenViewModel, and
     * the cast to T is unchecked because generic types are erased.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ): T {
        return MessagingScreenViewModel(
            messagingEntryPointHandler = entryPointHandler,
            savedState = handle,
            analyticsProcessor = analyticsProcessor,
            eventDispatcher = eventDispatcher
        ) as T
    }
}
