/*
 * Describes a message by its string id, its ZendeskRole and a Long timestamp.
 */
package zendesk.android.events

data class ZendeskMessage(
    val id: String,
    val role: ZendeskRole,
    val timestamp: Long
)
