/*
 * Models the outcome of a transcript download: either the downloaded file, or a failure carrying
 * one of three reasons.
 */
package zendesk.conversationkit.android.internal.transcripts

import java.io.File

internal sealed class TranscriptDownloadResult {
    data class Success(val file: File) : TranscriptDownloadResult()
    data class Failure(val reason: Reason) : TranscriptDownloadResult() {
        enum class Reason {
            DOWNLOAD_TIMEOUT,
            DOWNLOAD_FAILED,
            DOWNLOADED_FILE_NOT_FOUND,
        }
    }
}
