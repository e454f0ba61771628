/*
 * Passes the download action's conversation id, transcript URL and file name to the
 * TranscriptDownloader, then returns Effect.None, so no state change follows.
 */
package zendesk.conversationkit.android.internal.usecases

import zendesk.conversationkit.android.internal.Action
import zendesk.conversationkit.android.internal.Effect
import zendesk.conversationkit.android.internal.transcripts.TranscriptDownloader

internal class DownloadTranscriptUseCase(
    private val transcriptDownloader: TranscriptDownloader
) : ConversationKitUseCase<Action.DownloadTranscriptAction, Effect> {
    suspend fun execute(action: Action.DownloadTranscriptAction): Effect {
        transcriptDownloader.requestDownload(action.conversationId(), action.transcriptUrl(), action.fileName())
        // The download's outcome is not carried in the returned effect.
        return Effect.None
    }
}
