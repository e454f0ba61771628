/*
 * Describes a serializable Bayeux subscribe message that names the client and the subscription it
 * wants to join.
 */
package zendesk.faye.internal

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * ext and id default to null, so callers may omit them when building the request.
 */
@Serializable
internal data class SubscribeRequest(
  override val channel: String,
  val clientId: String,
  val subscription: String,
  override val ext: JsonElement? = null,
  override val id: String? = null
) : BayeuxRequest
