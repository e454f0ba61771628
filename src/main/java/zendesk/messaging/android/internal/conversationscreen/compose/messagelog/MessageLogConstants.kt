package zendesk.messaging.android.internal.conversationscreen.compose.messagelog

/**
 * Constants for the message log internal composables.
 */
internal object MessageLogConstants {
}
