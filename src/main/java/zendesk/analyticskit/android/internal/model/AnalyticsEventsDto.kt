/*
 * Serializable wrapper that holds a batch of analytics events under the JSON key events.
 */
package zendesk.analyticskit.android.internal.model

import kotlinx.serialization.Serializable

@Serializable
internal data class AnalyticsEventsDto(
    val events: List<AnalyticsEventDto>
)
