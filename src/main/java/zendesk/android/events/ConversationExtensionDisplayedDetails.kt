/*
 * Immutable value pairing a conversation id with a URL; both fields are non-null strings.
 */
package zendesk.android.events

data class ConversationExtensionDisplayedDetails(
    val conversationId: String,
    val url: String
)
