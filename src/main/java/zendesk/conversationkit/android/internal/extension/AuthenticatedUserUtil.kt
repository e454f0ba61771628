/*
 * Decides JWT expiry against a millisecond clock; expiresAt is in seconds, so it is multiplied by
 * 1000, and a missing expiresAt means not expired.
 */
package zendesk.conversationkit.android.internal.extension

import zendesk.conversationkit.android.internal.user.Jwt

internal fun Jwt.isExpired(now: Long = System.currentTimeMillis()): Boolean {
    val expiry = expiresAt?.let { it * 1000L } ?: return false
    return now > expiry
}
