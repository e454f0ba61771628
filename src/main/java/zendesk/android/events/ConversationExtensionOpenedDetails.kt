/*
 * Same shape as the displayed variant: a conversation id and a URL, both non-null.
 */
package zendesk.android.events

data class ConversationExtensionOpenedDetails(
    val conversationId: String,
    val url: String
)
