/*
 * Stand-in for the support-chat SDK's result type (zendesk.conversationkit.android.ConversationKitResult),
 * which no registry serves. Written from the zendesk/ sources that match on Success and Failure.
 */
package zendesk.conversationkit.android

sealed class ConversationKitResult<out T> {

    data class Success<out T>(val value: T) : ConversationKitResult<T>()

    data class Failure<out T>(val cause: Throwable) : ConversationKitResult<T>()
}
