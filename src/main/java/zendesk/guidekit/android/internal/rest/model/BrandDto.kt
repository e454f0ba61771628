/*
 * Serializable form of one brand in a JSON response, mapping the snake_case keys onto camelCase
 * properties.
 */
package zendesk.guidekit.android.internal.rest.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class BrandDto(
    val id: Long,
    @SerialName("channel_id") val channelId: String,
    val subdomain: String,
    @SerialName("host_mapping") val hostMapping: String,
)
