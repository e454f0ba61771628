/*
 * Turns a message author label into display text. AI labels get a localized string that includes
 * the author name when there is one, and other labels are shown as given.
 */
package zendesk.messaging.android.internal.model

import android.content.Context
import zendesk.ui.android.R

internal fun MessageAuthorLabel.toAuthorLabelString(context: Context): String =
    when (this) {
        is MessageAuthorLabel.AiLabel -> buildAiAuthorLabel(context, authorName)
        is MessageAuthorLabel.NonAiLabel -> label
    }

internal fun buildAiAuthorLabel(context: Context, authorName: String): String =
    if (authorName.isEmpty()) {
        context.getString(R.string.zuia_ai_label)
    } else {
        context.getString(R.string.zuia_author_ai_label, authorName)
    }
