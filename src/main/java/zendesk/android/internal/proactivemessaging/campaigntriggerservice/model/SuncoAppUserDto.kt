/*
 * Holds an optional given name, surname and email for serialization, with each field defaulting to
 * null when missing.
 */
package zendesk.android.internal.proactivemessaging.campaigntriggerservice.model

import kotlinx.serialization.Serializable

@Serializable
internal data class SuncoAppUserDto(
    val givenName: String? = null,
    val surname: String? = null,
    val email: String? = null
)
