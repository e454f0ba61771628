/*
 * Pairs a conversation id with an action name string; neither field may be null.
 */
package zendesk.android.events

data class PostbackButtonClickedDetails(
    val conversationId: String,
    val actionName: String
)
