/*
 * Serializable request that needs channel, clientId and connectionType; ext and id are optional
 * and default to null.
 */
package zendesk.faye.internal

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
internal data class ConnectRequest(
    val channel: String,
    val clientId: String,
    val connectionType: String,
    val ext: JsonElement? = null,
    val id: String? = null,
) : BayeuxRequest
