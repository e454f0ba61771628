/*
 * Turns each generic download result into an action that updates the transcript download status,
 * keyed by the download's metadata.
 */
package zendesk.conversationkit.android.internal.transcripts

import zendesk.conversationkit.android.internal.Action
import zendesk.conversationkit.android.internal.downloads.DownloadResult
import zendesk.conversationkit.android.internal.downloads.DownloadResultMapper

internal class TranscriptDownloadResultMapper : DownloadResultMapper<String, Action.UpdateTranscriptDownloadStatusAction> {
    override fun map(result: DownloadResult<String>): Action.UpdateTranscriptDownloadStatusAction {
        val downloadResult = result.toTranscriptDownloadResult()
        // The metadata is cast to String and paired with the converted outcome;
        // TranscriptDownloader passes the conversation id as the first argument when it requests a
        // download.
        return Action.UpdateTranscriptDownloadStatusAction(result.metadata as String, downloadResult)
    }
}
