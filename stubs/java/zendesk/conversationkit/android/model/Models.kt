/*
 * Stand-ins for the support-chat SDK's conversation model (zendesk.conversationkit.android.model),
 * which no registry serves: only the fields the conversation screen and the messaging server use.
 */
package zendesk.conversationkit.android.model

enum class ConversationStatus { ACTIVE, CLOSED }

/** Where a message the user typed stands: being sent, accepted by the server, or not sent. */
enum class MessageStatus { PENDING, SENT, FAILED }

data class Message(
    /** Id given on the device; the server keeps it, so a retried send is not stored twice. */
    val localId: String,
    val text: String,
    val authorId: String,
    val status: MessageStatus,
    /** Id the server gave it, null until it was accepted. */
    val id: String? = null,
    /** Time (ms) the server received it. */
    val received: Long? = null,
)

data class Conversation(
    val id: String,
    val status: ConversationStatus,
    val messages: List<Message>,
)

data class ConversationsPagination(
    val conversations: List<Conversation>,
    val hasMore: Boolean,
)
