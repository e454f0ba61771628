/*
 * Holds wait time data decoded from the "data" field of a JSON object.
 */
package zendesk.conversationkit.android.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WaitTimeDataResponse(
    @SerialName("data")
    val waitTimeData: WaitTimeData
)
