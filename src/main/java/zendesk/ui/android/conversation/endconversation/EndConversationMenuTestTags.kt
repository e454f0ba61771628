/*
 * Declares an object with no members, so it holds no tags or state.
 */
package zendesk.ui.android.conversation.endconversation

object EndConversationMenuTestTags
