/*
 * Maps each transcript download failure reason to its own IOException subtype, and each exception
 * is given the conversation id. The when has no else branch, so adding a new Reason value stops
 * compilation until it is mapped here. The JvmName annotation fixes the generated Java class name
 * for this file.
 */
@file:JvmName("UpdateDownloadTranscriptStatusUseCaseKt")

package zendesk.conversationkit.android.internal.usecases

import java.io.IOException

import zendesk.conversationkit.android.internal.exception.TranscriptDownloadFailedException
import zendesk.conversationkit.android.internal.exception.TranscriptDownloadFileNotFoundException
import zendesk.conversationkit.android.internal.exception.TranscriptDownloadTimeoutException
import zendesk.conversationkit.android.internal.transcripts.TranscriptDownloadResult

internal fun TranscriptDownloadResult.Failure.Reason.toTranscriptException(conversationId: String): IOException =
    when (this) {
        TranscriptDownloadResult.Failure.Reason.DOWNLOAD_TIMEOUT -> TranscriptDownloadTimeoutException(conversationId)
        TranscriptDownloadResult.Failure.Reason.DOWNLOAD_FAILED -> TranscriptDownloadFailedException(conversationId)
        TranscriptDownloadResult.Failure.Reason.DOWNLOADED_FILE_NOT_FOUND -> TranscriptDownloadFileNotFoundException(conversationId)
    }
