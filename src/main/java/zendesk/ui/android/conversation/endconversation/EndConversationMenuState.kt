/*
 * Holds optional color values for the end-conversation menu, each defaulting to null.
 */
package zendesk.ui.android.conversation.endconversation

internal data class EndConversationMenuState(
    val textColor: Int? = null,
    val closeButtonColor: Int? = null,
    val backgroundColor: Int? = null,
    val buttonTextColor: Int? = null,
    val buttonBackgroundColor: Int? = null
)
