/*
 * Mirrors the messaging UserColors model as a serializable data class with fifteen nullable color
 * fields, and converts between the two in both directions by copying each field by name. Both
 * conversions are extensions on nullable receivers, so a null input yields null rather than an
 * object whose fields are all null.
 */
package zendesk.android.internal.usercolors

import kotlinx.serialization.Serializable
import zendesk.android.messaging.model.UserColors

/**
 * Every field is nullable, so a color left unset is stored as null and comes back as null.
 */
@Serializable
internal data class UserColorsPersistence(
    val onMessage: Int?,
    val message: Int?,
    val action: Int?,
    val onAction: Int?,
    val primary: Int?,
    val onPrimary: Int?,
    val onBusinessMessage: Int?,
    val businessMessage: Int?,
    val background: Int?,
    val onBackground: Int?,
    val secondaryAction: Int?,
    val error: Int?,
    val onError: Int?,
    val notify: Int?,
    val onNotify: Int?,
)

/**
 * A null receiver returns null, which lets the repository pass an absent light or dark scheme
 * straight through.
 */
internal fun UserColors?.toPersistence(): UserColorsPersistence? =
    this?.run {
        UserColorsPersistence(
            onMessage = onMessage,
            message = message,
            action = action,
            onAction = onAction,
            primary = primary,
            onPrimary = onPrimary,
            onBusinessMessage = onBusinessMessage,
            businessMessage = businessMessage,
            background = background,
            onBackground = onBackground,
            secondaryAction = secondaryAction,
            error = error,
            onError = onError,
            notify = notify,
            onNotify = onNotify,
        )
    }

/**
 * This is the inverse of toPersistence, with fields matched one to one by name, so adding or
 * renaming a color means updating both mappings.
 */
internal fun UserColorsPersistence?.toUserColors(): UserColors? =
    this?.run {
        UserColors(
            onMessage = onMessage,
            message = message,
            action = action,
            onAction = onAction,
            primary = primary,
            onPrimary = onPrimary,
            onBusinessMessage = onBusinessMessage,
            businessMessage = businessMessage,
            background = background,
            onBackground = onBackground,
            secondaryAction = secondaryAction,
            error = error,
            onError = onError,
            notify = notify,
            onNotify = onNotify,
        )
    }
