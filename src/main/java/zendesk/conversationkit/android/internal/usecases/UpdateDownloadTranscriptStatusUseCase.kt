/*
 * Turns the result of a transcript download into a DownloadTranscriptResult event for listeners
 * and into a MigrationEffect for the caller. The event is dispatched first, for both outcomes. A
 * Success result gives a success effect carrying Unit. A Failure result is logged, and its reason
 * is converted into an IOException that also carries the conversation id.
 */
package zendesk.conversationkit.android.internal.usecases

import zendesk.conversationkit.android.ConversationKitEvent
import zendesk.conversationkit.android.ConversationKitResult
import zendesk.conversationkit.android.internal.Action
import zendesk.conversationkit.android.internal.ConversationKitEventDispatcher
import zendesk.conversationkit.android.internal.Effect
import zendesk.conversationkit.android.internal.transcripts.TranscriptDownloadResult
import zendesk.logger.Logger

internal class UpdateDownloadTranscriptStatusUseCase(
    private val eventDispatcher: ConversationKitEventDispatcher
) : ConversationKitUseCase<Action.UpdateTranscriptDownloadStatusAction, Effect> {
    override suspend fun execute(action: Action.UpdateTranscriptDownloadStatusAction): Effect {
        eventDispatcher.dispatch(
            ConversationKitEvent.DownloadTranscriptResult(
                conversationId = action.conversationId,
                status =
                    when (action.result) {
                        is TranscriptDownloadResult.Success -> ConversationKitEvent.DownloadTranscriptResult.Status.SUCCESS
                        is TranscriptDownloadResult.Failure -> ConversationKitEvent.DownloadTranscriptResult.Status.FAILURE
                    }
            )
        )
        // The effect mirrors the status just dispatched, so a Failure event is always paired with
        // a Failure effect for the same conversation.
        return when (action.result) {
            is TranscriptDownloadResult.Success -> Effect.MigrationEffect(ConversationKitResult.Success(Unit))
            is TranscriptDownloadResult.Failure -> {
                Logger.w(
                    "UpdateDownloadTranscriptStatusUseCase",
                    "Transcript download failed for conversationId: ${action.conversationId}, reason: ${(action.result as TranscriptDownloadResult.Failure).reason}"
                )
                // The failure effect carries a typed exception rather than the raw reason, so
                // callers can tell a timeout, a failed download and a missing file apart by
                // exception class.
                Effect.MigrationEffect(
                    ConversationKitResult.Failure(
                        (action.result as TranscriptDownloadResult.Failure)
                            .reason
                            .toTranscriptException(conversationId = action.conversationId)
                    )
                )
            }
        }
    }

    companion object
}
