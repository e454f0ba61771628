/*
 * Marker interface tying a use case to its Action type T and result R.
 */
package zendesk.conversationkit.android.internal.usecases

import zendesk.conversationkit.android.internal.Action

internal interface ConversationKitUseCase<T : Action, R> {
}
