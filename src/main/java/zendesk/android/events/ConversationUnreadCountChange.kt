/*
 * Holds a total unread count alongside one conversation's id and that conversation's own count.
 */
package zendesk.android.events

data class ConversationUnreadCountChange(
    val totalUnreadMessagesCount: Int,
    val conversationId: String,
    val unreadCountInConversation: Int
)
