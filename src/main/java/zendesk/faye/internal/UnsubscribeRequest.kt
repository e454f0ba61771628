/*
 * Describes a serializable Bayeux unsubscribe message with the same fields as the subscribe
 * request, naming the client and the subscription to leave.
 */
package zendesk.faye.internal

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * channel, ext and id override BayeuxRequest members, while clientId and subscription belong only
 * to this message.
 */
@Serializable
internal data class UnsubscribeRequest(
  override val channel: String,
  val clientId: String,
  val subscription: String,
  override val ext: JsonElement? = null,
  override val id: String? = null
) : BayeuxRequest
