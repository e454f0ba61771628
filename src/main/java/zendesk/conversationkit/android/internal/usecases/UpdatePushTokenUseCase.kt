/*
 * Handles a push token update action by storing the token, dispatching PushTokenPrepared, and then
 * running the remote update inside the authentication error handler. The outcome is reported
 * twice: once as a PushTokenUpdateResult event and once as the returned MigrationEffect. Any
 * exception that escapes saving, dispatching or the handler, other than cancellation, is logged
 * and becomes a Failure result that is reported the same way.
 */
package zendesk.conversationkit.android.internal.usecases

import java.util.concurrent.CancellationException
import zendesk.conversationkit.android.ConversationKitEvent
import zendesk.conversationkit.android.ConversationKitResult
import zendesk.conversationkit.android.internal.Action
import zendesk.conversationkit.android.internal.ConversationKitEventDispatcher
import zendesk.conversationkit.android.internal.Effect
import zendesk.conversationkit.android.internal.user.AuthenticationErrorHandler
import zendesk.conversationkit.android.internal.user.data.UserActionProcessorRepository
import zendesk.logger.Logger

internal class UpdatePushTokenUseCase(
    private val userActionProcessorRepository: UserActionProcessorRepository,
    private val authenticationErrorHandler: AuthenticationErrorHandler,
    private val eventDispatcher: ConversationKitEventDispatcher
) : ConversationKitUseCase<Action.UpdatePushToken, Effect> {
    companion object Constants {
        private const val TAG: String = "UpdatePushTokenUseCase"
    }

    override suspend fun execute(action: Action.UpdatePushToken): Effect {
        val pushToken = action.pushToken
        try {
            // This runs before any event. If it throws, PushTokenPrepared is never dispatched, the
            // remote update is skipped, and the catch reports a failure.
            userActionProcessorRepository.savePushToken(pushToken)
            eventDispatcher.dispatch(ConversationKitEvent.PushTokenPrepared(pushToken = pushToken))
            // Whatever the handler returns becomes the effect. The Success result is built only
            // after updatePushToken returns without throwing.
            return authenticationErrorHandler.handle {
                userActionProcessorRepository.updatePushToken(pushToken)
                val result = ConversationKitResult.Success(Unit)
                eventDispatcher.dispatch(
                    ConversationKitEvent.PushTokenUpdateResult(
                        result,
                        pushToken
                    )
                )
                Effect.MigrationEffect(result)
            }
        } catch (exception: Exception) {
            // Cancellation is rethrown so that a cancelled coroutine stops here instead of being
            // reported as a failed update.
            if (exception is CancellationException) throw exception
            Logger.e(TAG, "Failed to update push token.", exception)
            val result = ConversationKitResult.Failure<Unit>(exception)
            // The failure event carries the same token as the success event, so listeners can
            // match the result to the token.
            eventDispatcher.dispatch(ConversationKitEvent.PushTokenUpdateResult(result, pushToken))
            return Effect.MigrationEffect(result)
        }
    }
}
