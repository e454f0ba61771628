/*
 * Declares an internal object named Constants that has no members.
 */
package zendesk.ui.android.conversation.avatar

internal object Constants
