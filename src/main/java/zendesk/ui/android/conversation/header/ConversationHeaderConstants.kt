package zendesk.ui.android.conversation.header

/** Object containing all the constants that will be used in the conversation header. */
internal object ConversationHeaderConstants
