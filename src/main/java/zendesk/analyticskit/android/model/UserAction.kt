package zendesk.analyticskit.android.model

import kotlinx.serialization.Serializable

/**
 * User action for analytics event.
 * @param category Category for this action
 * @param action Action taken by the user
 * @param label Label for the action that may include options for the user
 * @param value Value of the action
 */
@Serializable
internal data class UserAction(
    val category: String,
    val action: String,
    val label: String,
    val value: Value
)
