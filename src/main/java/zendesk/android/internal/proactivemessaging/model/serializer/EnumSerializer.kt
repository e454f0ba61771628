/*
 * Converts enum values to and from JSON strings. Incoming names are matched without regard to
 * case, and a supplied fallback value is used for names that match no entry. Names are written in
 * lowercase. Reading requires a JSON decoder and a string primitive; any other element kind raises
 * SerializationException.
 */
package zendesk.android.internal.proactivemessaging.model.serializer

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonPrimitive

internal class EnumSerializer<T : Enum<T>>(
    private val enumType: Array<T>,
    private val unknownValue: T
) : KSerializer<T> {

    override fun deserialize(decoder: Decoder): T {
        val jsonDecoder = decoder as? JsonDecoder
            ?: throw SerializationException("Expected JsonDecoder")

        val jsonElement = jsonDecoder.decodeJsonElement()

        return if (jsonElement is JsonPrimitive && jsonElement.isString) {
            val valueString = jsonElement.content

            // For example, "ACTIVE" and "active" both match an entry named Active, while "foo"
            // yields unknownValue instead of failing.
            enumType.firstOrNull {
                it.name.equals(valueString, ignoreCase = true)
            } ?: unknownValue
        } else {
            throw SerializationException("Failed to deserialize JSON string")
        }
    }

    override fun serialize(encoder: Encoder, value: T) {
        // Lowercased output still reads back correctly, because deserialize matches names
        // case-insensitively.
        encoder.encodeString(
            value.name.lowercase()
        )
    }

    override val descriptor: SerialDescriptor
        get() = PrimitiveSerialDescriptor(
            enumType::class.java.name,
            PrimitiveKind.STRING
        )

    companion object
}
