/*
 * Refreshes one conversation through the repository inside the authentication error handler, and
 * compares its server type before and after the refresh to detect a bot-to-agent handover. It
 * dispatches the resulting events and wraps the refreshed conversation in a MigrationEffect
 * success. Cancellation is rethrown; any other exception is logged and returned as a Failure
 * result.
 */
package zendesk.conversationkit.android.internal.usecases

import java.util.concurrent.CancellationException
import zendesk.conversationkit.android.ConversationKitEvent
import zendesk.conversationkit.android.ConversationKitResult
import zendesk.conversationkit.android.internal.Action
import zendesk.conversationkit.android.internal.ConversationKitEventDispatcher
import zendesk.conversationkit.android.internal.Effect
import zendesk.conversationkit.android.internal.extension.ServerType
import zendesk.conversationkit.android.internal.extension.serverType
import zendesk.conversationkit.android.internal.user.AuthenticationErrorHandler
import zendesk.conversationkit.android.internal.user.data.UserActionProcessorRepository
import zendesk.conversationkit.android.model.Conversation
import zendesk.logger.Logger

internal class RefreshConversationUseCase(
    private val userActionProcessorRepository: UserActionProcessorRepository,
    private val authenticationErrorHandler: AuthenticationErrorHandler,
    private val eventDispatcher: ConversationKitEventDispatcher
) : ConversationKitUseCase<Action.RefreshConversation, Effect> {

    suspend fun execute(action: Action.RefreshConversation): Effect {
        try {
            return authenticationErrorHandler.handleAuthenticationErrors {
                // Read before the refresh call, because refreshConversation returns the updated
                // conversation whose type is compared against this earlier one.
                val previousConversationType =
                    userActionProcessorRepository.getConversation(action.conversationId()).serverType()
                val conversation: Conversation =
                    userActionProcessorRepository.refreshConversation(action.conversationId())
                val newConversationType = conversation.serverType()

                val botToAgentHandover =
                    isBotToAgentHandover(previousConversationType, newConversationType)
                // Last message not authored by the current user
                val lastAgentMessage = conversation.messages()
                    .lastOrNull { !it.isAuthoredBy(conversation.myself()) }

                val events = mutableListOf<ConversationKitEvent>().apply {
                    // UserServedByAgent is emitted only when the type moved from BOT to AGENT and
                    // some message not authored by myself exists; a handover with only the user's
                    // own messages yields just ConversationUpdated.
                    if (botToAgentHandover && lastAgentMessage != null) {
                        add(
                            ConversationKitEvent.UserServedByAgent(
                                lastAgentMessage,
                                conversation.id()
                            )
                        )
                    }
                    // ConversationUpdated is always added, after any handover event, so it is
                    // dispatched last.
                    add(ConversationKitEvent.ConversationUpdated(conversation))
                }
                eventDispatcher.dispatchAll(events)

                Effect.MigrationEffect(ConversationKitResult.Success(conversation))
            }
        } catch (e: Exception) {
            // Rethrown so coroutine cancellation propagates instead of being turned into a Failure
            // result.
            if (e is CancellationException) {
                throw e
            }

            Logger.e("RefreshConversationUseCase", "Failed to refresh conversation.", e)
            return Effect.MigrationEffect(ConversationKitResult.Failure(e))
        }
    }

    /**
     * True only for BOT followed by AGENT; AGENT to BOT, or an unchanged type, gives false.
     */
    private fun isBotToAgentHandover(
        previousConversationType: ServerType,
        currentConversationType: ServerType
    ) = previousConversationType == ServerType.BOT && currentConversationType == ServerType.AGENT

    companion object
}
