/*
 * Turns a raw Faye JSON payload into FayeEvent values: parseEvents walks the top-level events
 * array, and parse decodes each element as a WsFayeMessageDto and branches on its type string.
 * Malformed input is dropped, never thrown: a bad payload yields an empty list, and a bad element
 * is skipped.
 */
package zendesk.conversationkit.android.internal.faye

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

import zendesk.conversationkit.android.internal.rest.model.UserMergeDataDTO
import zendesk.conversationkit.android.model.toUserMerge

internal class FayeEventParser(private val json: Json) {
    fun parseEvents(message: String): List<FayeEvent> {
        return try {
            // A missing events key gives an empty list; a non-object root or a non-array events
            // value throws and is caught below.
            val eventsJson = json.parseToJsonElement(message).jsonObject["events"]?.jsonArray ?: return emptyList()

            eventsJson.mapNotNull {
                // One bad element is skipped on its own: three events with an unparseable middle
                // one give two.
                try {
                    parse(it.jsonObject)
                } catch (e: Exception) {
                    null
                }
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    private fun parse(jsonObject: JsonObject): FayeEvent? {
        val dto = try {
            // Decodes the element through a round trip to a string.
            json.decodeFromString(WsFayeMessageDto.serializer(), jsonObject.toString())
        } catch (e: SerializationException) {
            return null
        }

        val type = dto.type
        val conversationId = dto.conversation.id

        // Message and activity types also require their payload; every conversation-scoped type
        // yields null when there is no conversation id.
        return if (type == WsFayeMessageType.MESSAGE.value && dto.message != null) {
            conversationId?.let { FayeEvent.MessageReceived(it, dto.message) }
        } else if (type == WsFayeMessageType.ACTIVITY.value && dto.activity != null) {
            conversationId?.let { FayeEvent.ActivityReceived(it, dto.activity, dto.conversation) }
        } else if (type == WsFayeMessageType.CONVERSATION_ADDED.value) {
            conversationId?.let { FayeEvent.ConversationAdded(it) }
        } else if (type == WsFayeMessageType.CONVERSATION_REMOVED.value) {
            conversationId?.let { FayeEvent.ConversationRemoved(it) }
        } else if (type == WsFayeMessageType.CONVERSATION_UPDATE.value) {
            // Updates that lack a status are dropped.
            conversationId?.let {
                dto.conversation.status?.let {
                    FayeEvent.ConversationUpdated(
                        conversationId,
                        dto.conversation.status,
                        dto.conversation.metadata
                    )
                }
            }
        } else if (type == WsFayeMessageType.USER_MERGE.value) {
            // Merge data comes from the element's raw data field, not from the DTO; a missing
            // field or a decode failure drops the event.
            val mergeData = try {
                val dataObject = jsonObject["data"]?.jsonObject
                dataObject
                    ?.let { json.decodeFromString(UserMergeDataDTO.serializer(), it.toString()) }
            } catch (e: SerializationException) {
                null
            }

            mergeData?.let {
                FayeEvent.UserMergeReceived(it.toUserMerge())
            }
        } else {
            null
        }
    }

    companion object
}
