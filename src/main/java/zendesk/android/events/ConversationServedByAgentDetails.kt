/*
 * Immutable value grouping an agent's display name, agent id, message source and conversation id.
 */
package zendesk.android.events

data class ConversationServedByAgentDetails(
    val agentDisplayName: String,
    val agentId: String,
    val agentMessageSource: AgentMessageSource,
    val conversationId: String
)
