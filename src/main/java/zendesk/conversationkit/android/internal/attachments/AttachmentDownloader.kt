/*
 * Resolves an attachment either to a file the downloads server returns or to a new download
 * request, and republishes finished downloads as status-update actions. processAttachment builds
 * one per-attachment file name and uses it for the storage lookup, the request metadata and the
 * download itself. That metadata comes back through the server's completions, which actions maps
 * with AttachmentDownloadResultMapper.
 */
package zendesk.conversationkit.android.internal.attachments

import android.net.Uri

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn

import zendesk.conversationkit.android.internal.Action
import zendesk.conversationkit.android.internal.downloads.DirectoryType
import zendesk.conversationkit.android.internal.downloads.DownloadRequest
import zendesk.conversationkit.android.internal.downloads.DownloadsServer
import zendesk.conversationkit.android.internal.downloads.Storage
import zendesk.conversationkit.android.internal.downloads.StorageDestination
import zendesk.conversationkit.android.model.attachments.ProcessAttachmentStatus
import zendesk.core.android.internal.mimeType

/**
 * Searches for attachments in storage.
 * Triggers downloading for files that can't be found.
 *
 * @param downloadsServer Used to trigger new downloads.
 */
internal class AttachmentDownloader(
    private val downloadsServer: DownloadsServer<AttachmentDownloadRequestMetadata>,
    private val coroutineScope: CoroutineScope,
    private val resultMapper: AttachmentDownloadResultMapper
) {
    /**
     * Each completion becomes one action. shareIn runs the mapping once in coroutineScope for all
     * collectors. With its default replay of zero, a collector sees only the completions shared
     * while it is subscribed.
     */
    val actions: SharedFlow<Action.UpdateAttachmentDownloadStatusAction> =
        downloadsServer.completions.map { result ->
            resultMapper.map(result)
        }.shareIn(coroutineScope, SharingStarted.a.d())

    /**
     * Builds file name with pattern
     * [fileName]_[messageId]_[attachmentId][extension]
     * The extension is taken from the [url] if it differs from the one in [fileName].
     */
    private fun buildFileName(fileName: String, url: String, messageId: String, attachmentId: String): String {
        // If fileName has no dot, substringAfterLast returns the whole name, so "notes" yields
        // ".notes" and also stays the base name below.
        val fileNameExtension = ".${fileName.substringAfterLast(".")}"
        val urlExtension = ".${url.substringAfterLast(".")}"
        // The URL's extension wins on any mismatch. For example, fileName "report.pdf", a url
        // ending "scan.png", messageId "m1" and attachmentId "a1" give "report_m1_a1.png".
        val extension = if (fileNameExtension != urlExtension) urlExtension else fileNameExtension
        // The ids make the name unique per attachment, so two attachments with the same file name
        // map to different files.
        val attachmentSuffix = "_${messageId}_$attachmentId"
        return "${fileName.substringBeforeLast(".")}$attachmentSuffix$extension"
    }

    /**
     * Searches for attachments in storage.
     * If found, return them.
     * If not, trigger a file download request and ask the caller to request the file again later.
     */
    suspend fun processAttachment(
        url: String,
        fileName: String,
        authorization: String?,
        messageId: String,
        attachmentId: String
    ): ProcessAttachmentStatus {
        // This one name is shared by the lookup, the metadata and the download request, so all
        // three refer to the same file.
        val uniqueFileName = buildFileName(fileName, url, messageId, attachmentId)
        val destination = StorageDestination(
            storage = Storage.APPLICATION_EXTERNAL_STORAGE,
            directoryType = DirectoryType.DOCUMENTS
        )
        // A non-null file is treated as already in storage, and a null leads to a new download
        // request.
        val file = downloadsServer.createFile(destination, uniqueFileName)
        return if (file != null) {
            ProcessAttachmentStatus.AttachmentAvailableInStorage(file)
        } else {
            // The MIME type is derived from the URL, not from fileName.
            val mimeType = Uri.parse(url).mimeType()
            // The metadata carries the unique name and the ids, so the mapper can report a status
            // for this exact attachment when the download completes.
            downloadsServer.requestFileDownload(
                metadata = AttachmentDownloadRequestMetadata(
                    fileName = uniqueFileName,
                    messageId = messageId,
                    attachmentId = attachmentId
                ),
                downloadRequest = DownloadRequest(
                    url = url,
                    fileName = uniqueFileName,
                    notificationVisibility = 2,
                    storageDestination = destination,
                    mimeType = mimeType,
                    headers = if (authorization != null) mapOf("Authorization" to authorization) else emptyMap()
                )
            )
            // The caller gets no file now. The result arrives later as an action on actions.
            ProcessAttachmentStatus.AttachmentToBeDownloaded
        }
    }

    companion object
}
