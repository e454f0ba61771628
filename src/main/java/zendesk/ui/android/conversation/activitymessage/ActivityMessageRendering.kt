/*
 * Wraps the ActivityMessageState that ActivityMessageView renders.
 */
package zendesk.ui.android.conversation.activitymessage

public class ActivityMessageRendering(
    public val state: ActivityMessageState = ActivityMessageState()
)
