package zendesk.ui.android.conversation.activitymessage

import androidx.annotation.ColorInt

/**
 * Represents the [ActivityMessage] specific state.
 */
public data class ActivityMessageState(
    val text: String = "",
    @ColorInt val textColor: Int = 0,
)
