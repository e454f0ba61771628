/*
 * Sends a user's message in three stages. First it stores the message locally as pending and
 * announces the updated conversation. Next it pushes conversation metadata, but only if the
 * metadata manager reports a change. Then it sends the message through the repository inside the
 * authentication error handler, and on success dispatches the sent message and refreshed
 * conversation and returns a success result. The three named exception types are only logged,
 * while any other failure dispatches SendMessageFailed plus whatever local state exists and
 * returns a failure result.
 */
package zendesk.conversationkit.android.internal.usecases

import java.util.concurrent.CancellationException
import zendesk.conversationkit.android.ConversationKitEvent
import zendesk.conversationkit.android.ConversationKitResult
import zendesk.conversationkit.android.internal.Action
import zendesk.conversationkit.android.internal.ConversationKitEventDispatcher
import zendesk.conversationkit.android.internal.Effect
import zendesk.conversationkit.android.internal.exception.ConversationNotFoundException
import zendesk.conversationkit.android.internal.exception.MessageAlreadyInConversationException
import zendesk.conversationkit.android.internal.exception.MessageContentIsBlankException
import zendesk.conversationkit.android.internal.metadata.MetadataManager
import zendesk.conversationkit.android.internal.user.AuthenticationErrorHandler
import zendesk.conversationkit.android.internal.user.data.UserActionProcessorRepository
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.Message
import zendesk.logger.Logger

internal class SendMessageUseCase(
    private val userActionProcessorRepository: UserActionProcessorRepository,
    private val metadataManager: MetadataManager,
    private val eventDispatcher: ConversationKitEventDispatcher,
    private val authenticationErrorHandler: AuthenticationErrorHandler
) : ConversationKitUseCase<Action.SendMessage, Effect> {

    override suspend fun execute(sendMessage: Action.SendMessage): Effect {
        try {
            // The message is stored before sending so that, if sending fails, the generic catch
            // can still find it in the conversation by the incoming message's id and report its
            // state.
            val createdMessage = createPendingMessage(sendMessage.conversationId, sendMessage.message)
            // Metadata update failures are caught inside this call and do not stop the send, but a
            // missing conversation throws before that inner try and ends execute with Effect.None.
            processUpdateConversationMetadata(sendMessage.conversationId)

            return authenticationErrorHandler.handle {
                val sentMessage = userActionProcessorRepository.sendMessage(createdMessage, sendMessage.conversationId)
                // The conversation is re-read after sending so the dispatched update reflects the
                // repository state that includes the sent message.
                val conversationUpdated = userActionProcessorRepository.getConversation(sendMessage.conversationId) ?: throw ConversationNotFoundException()

                eventDispatcher.dispatch(ConversationKitEvent.MessageUpdated(sentMessage, sendMessage.conversationId))
                eventDispatcher.dispatch(ConversationKitEvent.ConversationUpdated(conversationUpdated))

                Effect.MigrationEffect(result = ConversationKitResult.Success(sentMessage))
            }
        } catch (exception: MessageContentIsBlankException) {
            // This branch and the next two fall through to the final return, dispatching no
            // failure event.
            Logger.e(LOG_TAG, "Message content is blank.", exception)
        } catch (exception: ConversationNotFoundException) {
            Logger.e(LOG_TAG, "Unable to find conversation.", exception)
        } catch (exception: MessageAlreadyInConversationException) {
            Logger.e(LOG_TAG, "Message already in conversation.", exception)
        } catch (exception: Exception) {
            // Never swallow coroutine cancellation.
            if (exception is CancellationException) throw exception
            Logger.e(LOG_TAG, "Failed to send message.", exception)

            // Either value may be null, for example when the failure happened before the message
            // was stored, so each related event is dispatched only when its value was found.
            val conversation = userActionProcessorRepository.getConversation(sendMessage.conversationId)
            val sentMessage = conversation?.messages?.firstOrNull { it.id == sendMessage.message.id }

            eventDispatcher.dispatch(ConversationKitEvent.SendMessageFailed(exception))

            sentMessage?.let {
                eventDispatcher.dispatch(ConversationKitEvent.MessageUpdated(sentMessage, sendMessage.conversationId))
            }

            conversation?.let {
                eventDispatcher.dispatch(ConversationKitEvent.ConversationUpdated(it))
            }

            return Effect.MigrationEffect(result = ConversationKitResult.Failure(exception))
        }

        // Reached only through the three logged exception branches, because the try block returns
        // on success.
        return Effect.None
    }

    private suspend fun createPendingMessage(conversationId: String, message: Message): Message {
        // The message returned by the repository, not the incoming one, is what execute later
        // sends.
        val createdMessage = userActionProcessorRepository.addMessage(conversationId, message)
        val conversationUpdated = userActionProcessorRepository.getConversation(conversationId) ?: throw ConversationNotFoundException()
        eventDispatcher.dispatch(ConversationKitEvent.ConversationUpdated(conversationUpdated))

        return createdMessage
    }

    private suspend fun processUpdateConversationMetadata(conversationId: String) {
        val conversation: Conversation = userActionProcessorRepository.getConversation(conversationId) ?: throw ConversationNotFoundException()
        // The update is sent only when the manager reports a difference from the metadata stored
        // on the conversation.
        val isMetadataUpdated = metadataManager.hasMetadataChanged(conversation.metadata)

        if (isMetadataUpdated) {
            try {
                // The returned Effect.None is discarded; the outcome is reported only through the
                // dispatched events.
                authenticationErrorHandler.handle {
                    val metadata = metadataManager.getMetadata()
                    userActionProcessorRepository.updateConversationMetadata(conversationId, metadata)
                    eventDispatcher.dispatch(ConversationKitEvent.MetadataSuccess(conversationId))

                    Effect.None
                }
            } catch (exception: Exception) {
                // Never swallow coroutine cancellation.
                if (exception is CancellationException) throw exception
                Logger.e(LOG_TAG, "Failed updating Conversation with id = $conversationId", exception)
                // The failure is reported and swallowed here so that sending the message still
                // proceeds.
                eventDispatcher.dispatch(ConversationKitEvent.MetadataFailure(conversationId, exception))
            }
        }
    }

    companion object {
        private const val LOG_TAG = "SendMessageUseCase"
    }
}
