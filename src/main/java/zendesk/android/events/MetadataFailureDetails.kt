/*
 * Carries a required reason string and a conversation id that may be null.
 */
package zendesk.android.events

data class MetadataFailureDetails(
    val conversationId: String?,
    val reason: String
)
