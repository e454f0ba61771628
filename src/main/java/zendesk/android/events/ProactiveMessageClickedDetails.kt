/*
 * Pairs an integer proactive message id with a string campaign id, compared field by field.
 */
package zendesk.android.events

data class ProactiveMessageClickedDetails(
    val proactiveMessageId: Int,
    val campaignId: String
)
