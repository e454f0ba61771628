/*
 * A property delegate that keeps a MessagingScreen in a SavedStateHandle as a JSON string under a
 * fixed key. setValue encodes with the MessagingScreen serializer and stores the string. getValue
 * reads the string back and decodes it, returning the default when nothing is stored or decoding
 * fails.
 */
package zendesk.messaging.android.internal

import androidx.lifecycle.SavedStateHandle

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

import kotlinx.serialization.json.Json

import zendesk.android.messaging.MessagingScreen

internal sealed class SavedStateHandleDelegate<T>(
    val key: String
) : ReadWriteProperty<SavedStateHandle, T> {

    class MessagingScreenDelegate(
        key: String,
        val defaultValue: MessagingScreen
    ) : SavedStateHandleDelegate<MessagingScreen>(key) {

        override fun getValue(
            thisRef: SavedStateHandle,
            property: KProperty<*>
        ): MessagingScreen {
            // The default is encoded so that a missing key goes through the same decode path as a
            // stored value.
            val default = Json.encodeToString(MessagingScreen.serializer(), defaultValue)
            val value = thisRef.getLiveData<String>(key).value ?: default

            return try {
                Json.decodeFromString(MessagingScreen.serializer(), value)
            } catch (e: Exception) {
                defaultValue
            }
        }

        override fun setValue(
            thisRef: SavedStateHandle,
            property: KProperty<*>,
            value: MessagingScreen
        ) {
            val encodedValue = Json.encodeToString(MessagingScreen.serializer(), value)
            thisRef.set(key, encodedValue)
        }
    }
}
