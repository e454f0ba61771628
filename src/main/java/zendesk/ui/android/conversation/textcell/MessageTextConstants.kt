/*
 * Declares an empty internal object with no members here.
 */
package zendesk.ui.android.conversation.textcell

internal object MessageTextConstants
