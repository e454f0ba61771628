/*
 * Same fields as the clicked variant: an integer message id plus a string campaign id.
 */
package zendesk.android.events

data class ProactiveMessageDisplayedDetails(
    val proactiveMessageId: Int,
    val campaignId: String
)
