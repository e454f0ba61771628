/*
 * Delivers each event to every registered listener in turn, keeping listeners in a concurrent
 * queue so that adding or removing one while a dispatch is iterating does not throw.
 */
package zendesk.conversationkit.android.internal

import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentLinkedQueue

import zendesk.conversationkit.android.ConversationKitEvent
import zendesk.conversationkit.android.ConversationKitEventListener

class ConversationKitEventDispatcher {
    private val listeners = ConcurrentLinkedQueue<ConversationKitEventListener>()

    fun addListener(listener: ConversationKitEventListener) {
        // A listener already present is not added again, so repeated adds of the same listener
        // still deliver each event to it once.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun dispatch(event: ConversationKitEvent) {
        listeners.forEach { listener ->
            // A failing listener does not stop the others; only cancellation is propagated.
            runCatching { listener.onEvent(event) }
                .onFailure {
                    if (it is CancellationException) {
                        throw it
                    }
                }
        }
    }

    fun dispatchAll(events: List<ConversationKitEvent>) {
        // Events go out in list order, each reaching all listeners before the next one starts.
        events.forEach(::dispatch)
    }

    fun removeListener(listener: ConversationKitEventListener) {
        listeners.removeAll { it == listener }
    }
}
