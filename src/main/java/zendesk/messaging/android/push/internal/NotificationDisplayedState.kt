/*
 * Records whether a notification is showing and, if so, for which conversation and when its
 * message arrived.
 */
package zendesk.messaging.android.push.internal

internal sealed interface NotificationDisplayedState {
    data object Idle : NotificationDisplayedState
    data class Displayed(
        val conversationId: String,
        val messageReceivedTimestamp: Double
    ) : NotificationDisplayedState
}
