package zendesk.ui.android.conversation.waittimebanner

/**
 * A data class to represent the range that will contain the response time for the agent to reply.
 * @property lower - indicates the lower range response time
 * @property upper - indicates the upper range response time
 */
data class ResponseTime(
    val lower: Long = 0L,
    val upper: Long = 0L
)
