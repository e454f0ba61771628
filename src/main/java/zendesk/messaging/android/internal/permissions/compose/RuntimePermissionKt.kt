package zendesk.messaging.android.internal.permissions.compose

/**
 * Finds the [RuntimePermission] entry that matches the given permission string.
 *
 * @param permission The permission string to search for.
 * @return The corresponding [RuntimePermission] or `null` if not found.
 */
internal fun findByPermission(permission: String) = RuntimePermission.entries.find { it.permission == permission }
