/*
 * Models attachment settings as one serializable flag stored under the "multi_attachments" key.
 */
package zendesk.android.settings.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * With no default value, decoding input that lacks the key throws an error.
 */
@Serializable
internal data class AttachmentsRulesDto(
    @SerialName("multi_attachments")
    val multiAttachments: Boolean,
)
