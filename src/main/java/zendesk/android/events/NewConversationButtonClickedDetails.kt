/*
 * Wraps a single NewConversationSource value in a data class, giving it equality and copy.
 */
package zendesk.android.events

data class NewConversationButtonClickedDetails(
    val newConversationSource: NewConversationSource
)
