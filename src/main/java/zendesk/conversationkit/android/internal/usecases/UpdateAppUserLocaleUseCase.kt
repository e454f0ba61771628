/*
 * Sends a new locale for the app user to the repository under the authentication error handler. It
 * yields Effect.None whether or not the update succeeds, so callers cannot tell the outcome from
 * the effect. Failures are only logged, and cancellation is rethrown so the calling coroutine
 * still stops.
 */
package zendesk.conversationkit.android.internal.usecases

import java.util.concurrent.CancellationException

import zendesk.conversationkit.android.internal.Action
import zendesk.conversationkit.android.internal.Effect
import zendesk.conversationkit.android.internal.user.AuthenticationErrorHandler
import zendesk.conversationkit.android.internal.user.data.UserActionProcessorRepository
import zendesk.logger.Logger

internal class UpdateAppUserLocaleUseCase(
    private val userActionProcessorRepository: UserActionProcessorRepository,
    private val authenticationErrorHandler: AuthenticationErrorHandler
) : ConversationKitUseCase<Action.UpdateAppUserLocale, Effect> {
    override suspend fun execute(action: Action.UpdateAppUserLocale): Effect {
        return try {
            authenticationErrorHandler.handleAuthenticationErrors {
                userActionProcessorRepository.updateAppUserLocale(action.locale)
                Effect.None
            }
        } catch (@Suppress("TooGenericExceptionCaught") e: Exception) {
            if (e is CancellationException) {
                throw e
            }
            Logger.e("UpdateAppUserLocaleUseCase", "Failed to update app user locale.", e)
            Effect.None
        }
    }

    companion object Constants
}
