/*
 * Pairs a conversation id with a message-received timestamp, which is stored as a Double.
 */
package zendesk.android.events

data class NotificationDisplayedDetails(
    val conversationId: String,
    val messageReceivedTimestamp: Double
)
