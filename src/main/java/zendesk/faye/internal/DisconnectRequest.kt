/*
 * Carries a Bayeux disconnect request for one client id as a kotlinx-serializable BayeuxRequest.
 */
package zendesk.faye.internal

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * The ext and id fields stay null unless the caller supplies them.
 */
@Serializable
internal data class DisconnectRequest(
    override val channel: String,
    val clientId: String,
    override val ext: JsonElement? = null,
    override val id: String? = null
) : BayeuxRequest
