/*
 * Serializable wire form of a single analytics event, with its nested user action.
 */
package zendesk.analyticskit.android.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only acceptLanguage is renamed here, to accept_language in JSON.
 */
@Serializable
internal data class AnalyticsEventDto(
    val buid: String,
    val suid: String,
    val uuid: String,
    val version: String,
    val channel: String,
    val timestamp: String,
    @SerialName(value = "accept_language")
    val acceptLanguage: String,
    val userAction: UserActionDto
)
