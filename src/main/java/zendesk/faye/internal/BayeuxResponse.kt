/*
 * Decoded message with nullable channel, client, subscription and payload fields.
 */
package zendesk.faye.internal

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Every field has a default, so JSON without a key still decodes; a missing "successful" reads as
 * false, and data stays raw JSON.
 */
@Serializable
internal data class BayeuxResponse(
    val channel: String? = null,
    val successful: Boolean = false,
    val clientId: String? = null,
    val subscription: String? = null,
    val data: JsonElement? = null,
)
