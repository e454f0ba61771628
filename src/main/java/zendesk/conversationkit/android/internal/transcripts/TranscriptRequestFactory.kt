/*
 * Assembles the download request for a conversation transcript. The URL points at the transcript
 * download endpoint, the file name comes from TranscriptFilenameProvider using the current time,
 * and the file is saved to the public Downloads directory. The auth token is sent under the
 * Authorization header.
 */
package zendesk.conversationkit.android.internal.transcripts

import java.util.Date
import zendesk.conversationkit.android.internal.downloads.DirectoryType
import zendesk.conversationkit.android.internal.downloads.DownloadRequest
import zendesk.conversationkit.android.internal.downloads.Storage
import zendesk.conversationkit.android.internal.downloads.StorageDestination

internal class TranscriptRequestFactory(
    private val baseUrl: String,
    private val filenameProvider: TranscriptFilenameProvider
) {
    fun createRequest(brandName: String, conversationId: String, authToken: String) = DownloadRequest(
        url = buildTranscriptUrl(baseUrl, conversationId),
        fileName = filenameProvider.createFilename(Date(System.currentTimeMillis()), brandName),
        notificationVisibility = NOTIFICATION_VISIBILITY,
        storageDestination = StorageDestination(
            Storage.PUBLIC_EXTERNAL_STORAGE,
            DirectoryType.DOWNLOADS
        ),
        headers = mapOf(AUTHORISATION_HEADER_NAME to authToken),
    )

    /**
     * createRequest never passes messageCount, so its URLs always end with message_count=500.
     */
    fun buildTranscriptUrl(baseUrl: String, conversationId: String, messageCount: Int = DEFAULT_MESSAGE_COUNT) = "$baseUrl/api/services/end_user_connector/conversations/$conversationId/transcript/download?message_count=$messageCount"

    companion object {
        private const val DEFAULT_MESSAGE_COUNT = 500
        private const val NOTIFICATION_VISIBILITY = 1 // Visible During and after download

        const val AUTHORISATION_HEADER_NAME = "Authorization"
    }
}
