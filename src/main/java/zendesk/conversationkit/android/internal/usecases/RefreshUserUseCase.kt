/*
 * Refreshes the app user through the repository, dispatches a UserUpdated event with the result
 * and returns it wrapped in a success MigrationEffect. Decode failures and other exceptions become
 * Failure effects instead of propagating, while cancellation is rethrown. After a successful
 * refresh, follow-up work is launched on the injected scope without being awaited: a conversation
 * refresh when the stored default conversation looks stale, and a locale update when the user's
 * locale differs from the device. Those launched jobs can still be running after execute has
 * returned its effect.
 */
package zendesk.conversationkit.android.internal.usecases

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.SerializationException

import zendesk.conversationkit.android.ConversationKitEvent
import zendesk.conversationkit.android.ConversationKitResult
import zendesk.conversationkit.android.internal.Action
import zendesk.conversationkit.android.internal.ConversationKitEventDispatcher
import zendesk.conversationkit.android.internal.Effect
import zendesk.conversationkit.android.internal.user.AuthenticationErrorHandler
import zendesk.conversationkit.android.internal.user.defaultConversationId
import zendesk.conversationkit.android.internal.user.data.UserActionProcessorRepository
import zendesk.conversationkit.android.model.User
import zendesk.core.ui.android.internal.local.LocaleProvider
import zendesk.logger.Logger

internal class RefreshUserUseCase(
    private val userActionProcessorRepository: UserActionProcessorRepository,
    private val eventDispatcher: ConversationKitEventDispatcher,
    private val authenticationErrorHandler: AuthenticationErrorHandler,
    private val localeProvider: LocaleProvider,
    private val coroutineScope: CoroutineScope,
    private val refreshConversationUseCase: RefreshConversationUseCase,
    private val updateAppUserLocaleUseCase: UpdateAppUserLocaleUseCase
) {
    /**
     * The event is dispatched before the supplementary actions start, so listeners see the
     * refreshed user before any follow-up refresh or locale update begins.
     */
    suspend fun execute(): Effect {
        return try {
            authenticationErrorHandler.handleAuthenticationErrors {
                userActionProcessorRepository.refreshUser().also { user ->
                    eventDispatcher.dispatchAll(listOf(ConversationKitEvent.UserUpdated(user)))
                    handleSupplementaryActions(user)
                }.let {
                    Effect.MigrationEffect(ConversationKitResult.Success(it))
                }
            }
        } catch (e: SerializationException) {
            // This catch comes before the generic one because SerializationException is also an
            // Exception; the order lets a malformed response get its own log message.
            Logger.e("RefreshUserUseCase", "GET request for AppUser failed to decode malformed JSON response.", e)
            Effect.MigrationEffect(ConversationKitResult.Failure(e))
        } catch (@Suppress("TooGenericExceptionCaught") e: Exception) {
            // The generic catch would also swallow coroutine cancellation, so it is rethrown here
            // rather than being reported as a Failure effect.
            if (e is CancellationException) {
                throw e
            }
            Logger.e("RefreshUserUseCase", "Failed to get appUser.", e)
            Effect.MigrationEffect(ConversationKitResult.Failure(e))
        }
    }

    private fun handleSupplementaryActions(updatedUser: User) {
        val currentDeviceLocale = localeProvider.currentLocale().toLanguageTag()
        // An empty conversation list skips the stale-conversation check entirely; the locale check
        // below still runs.
        updatedUser.conversations.takeIf { it.isNotEmpty() }?.let { updatedConversations ->
            val conversationWithLastMessage = updatedConversations.firstOrNull { conversation -> conversation.isDefault }
            coroutineScope.launch {
                val firstConversation = userActionProcessorRepository.getConversation(updatedUser.defaultConversationId())
                firstConversation?.let { conversation ->
                    if (conversation.messages.isNotEmpty() && conversation.messages.last() != conversationWithLastMessage?.messages?.lastOrNull()) {
                        refreshConversationUseCase.execute(Action.RefreshConversation(conversation.id))
                    }
                }
            }
        }
        // The comparison uses the device locale's BCP 47 tag, for example "fr-FR". A user whose
        // locale is stored as "en-US" therefore triggers an update to "fr-FR".
        if (updatedUser.locale != currentDeviceLocale) {
            coroutineScope.launch {
                updateAppUserLocaleUseCase.execute(Action.UpdateAppUserLocale(currentDeviceLocale))
            }
        }
    }

    companion object
}
