/*
 * Shows an activity message by passing its text, colour and modifier unchanged to the shared
 * NoticeMessage composable.
 */
package zendesk.ui.android.conversation.activitymessage

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import zendesk.ui.android.common.noticemessage.NoticeMessage

@Composable
public fun ActivityMessage(
    text: String,
    color: Color,
    modifier: Modifier = Modifier
) {
    NoticeMessage(
        text = text,
        color = color,
        modifier = modifier,
    )
}
