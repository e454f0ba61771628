/*
 * Carries only a conversation id, which may be null, so callers must handle that case.
 */
package zendesk.android.events

data class MetadataSuccessDetails(
    val conversationId: String?
)
