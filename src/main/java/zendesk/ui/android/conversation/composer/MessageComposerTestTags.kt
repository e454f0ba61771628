/*
 * Declares an internal object that has no members.
 */
package zendesk.ui.android.conversation.composer

internal object MessageComposerTestTags
