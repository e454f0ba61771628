package zendesk.messaging.android.internal.conversationscreen.compose

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import zendesk.messaging.android.internal.model.MessageLogEntry
import zendesk.ui.compose.android.conversation.quickreply.QuickReplyOption

/**
 * Maps a [MessageLogEntry.QuickReply] to a list of [QuickReplyOption].
 *
 * @return The mapped list of [QuickReplyOption].
 */
internal fun MessageLogEntry.QuickReply.toQuickReplyOptions(): ImmutableList<QuickReplyOption> =
    options
        .map {
            // Only id and text are carried over, and the options keep their original order.
            QuickReplyOption(
                id = it.id,
                text = it.text
            )
        }.toImmutableList()
