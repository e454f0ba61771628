/*
 * Converts the download layer's result into the transcript-specific result, keeping the file on
 * success and translating the failure reason one to one.
 */
package zendesk.conversationkit.android.internal.transcripts

import zendesk.conversationkit.android.internal.downloads.DownloadResult
import zendesk.conversationkit.android.internal.downloads.DownloadResult.Outcome

/**
 * The when has no else branch, so Success and Failure must cover every outcome; a new outcome
 * subtype would stop this compiling.
 */
internal fun DownloadResult<String>.toTranscriptDownloadResult(): TranscriptDownloadResult = when (outcome) {
    is Outcome.Success -> TranscriptDownloadResult.Success((outcome as Outcome.Success).file)
    is Outcome.Failure -> TranscriptDownloadResult.Failure((outcome as Outcome.Failure).reason.toFailureReason())
}

/**
 * Each download reason maps to the transcript reason of the same name, so the two enums must keep
 * matching entries.
 */
private fun Outcome.Failure.Reason.toFailureReason() = when (this) {
    Outcome.Failure.Reason.DOWNLOAD_TIMEOUT -> TranscriptDownloadResult.Failure.Reason.DOWNLOAD_TIMEOUT
    Outcome.Failure.Reason.DOWNLOAD_FAILED -> TranscriptDownloadResult.Failure.Reason.DOWNLOAD_FAILED
    Outcome.Failure.Reason.DOWNLOADED_FILE_NOT_FOUND -> TranscriptDownloadResult.Failure.Reason.DOWNLOADED_FILE_NOT_FOUND
}
