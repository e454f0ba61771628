/*
 * Returns the attachment URL only for private attachments, and null otherwise.
 */
package zendesk.conversationkit.android.internal.extension

internal fun keepIfPrivate(
    attachmentUrl: String?,
    isPrivate: Boolean
) = if (isPrivate) attachmentUrl else null
