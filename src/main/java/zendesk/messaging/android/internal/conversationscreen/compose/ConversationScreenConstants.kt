package zendesk.messaging.android.internal.conversationscreen.compose

/**
 * Constants for the conversation screen internal composables.
 */
internal object ConversationScreenConstants {
}
