package zendesk.messaging.android.internal.conversationscreen.compose

/**
 * Constants for the message composer internal composables.
 */
internal object MessageComposerConstants {
}
