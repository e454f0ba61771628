/*
 * Sealed serializable base type that groups request messages such as ConnectRequest under one
 * type.
 */
package zendesk.faye.internal

import kotlinx.serialization.Serializable

@Serializable
internal sealed interface BayeuxRequest
