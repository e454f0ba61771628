/*
 * Models the realtime events parsed from Faye messages: new messages, conversation updates,
 * additions, removals, activity and user merges, each carrying the conversation id where one
 * applies.
 */
package zendesk.conversationkit.android.internal.faye

import zendesk.conversationkit.android.internal.rest.model.MessageDto
import zendesk.conversationkit.android.model.ConversationStatus
import zendesk.conversationkit.android.model.UserMerge

internal sealed interface FayeEvent {
    data class MessageReceived(val conversationId: String, val message: MessageDto) : FayeEvent
    data class ConversationUpdated(
        val conversationId: String,
        val status: ConversationStatus,
        val metadata: Map<*, *>?
    ) : FayeEvent
    data class ConversationAdded(val conversationId: String) : FayeEvent
    data class ConversationRemoved(val conversationId: String) : FayeEvent
    /**
     * Carries the whole conversation DTO alongside the activity, not just its id.
     */
    data class ActivityReceived(val conversationId: String, val activity: WsActivityEventDto, val conversation: WsConversationDto) : FayeEvent
    data class UserMergeReceived(val userMerge: UserMerge) : FayeEvent
}
