/*
 * Enqueues downloads, remembers each one's caller metadata by download id, and turns finished
 * downloads into DownloadResult values on a shared completions flow. Ids arrive from the
 * completions provider or from the timeout check, which removes downloads that have not started
 * after the given delay. The first arrival for an id consumes its map entry, so later arrivals for
 * it are dropped. Each result comes from a fresh query cursor: an empty cursor means a timeout, a
 * status other than successful means failure, and otherwise the file is looked up by the
 * download's title.
 */
package zendesk.conversationkit.android.internal.downloads

import android.app.DownloadManager
import android.database.Cursor
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class DefaultDownloadsServer<RequestMetadata>(
    private val downloadManagerProxy: DownloadManagerProxy,
    downloadsCompletionsProvider: DownloadsCompletionsProvider,
    private val coroutineScope: CoroutineScope,
    private val externalFilesStorage: ExternalFilesStorage
) : DownloadsServer<RequestMetadata> {

    /**
     * The lock makes enqueueing and recording the id one step with respect to other concurrent
     * performRequest calls.
     */
    private val mutex = Mutex()

    /**
     * Holds each download id with its metadata and request until a completion consumes it. Ids not
     * in this map are ignored.
     */
    private val performedRequests = mutableMapOf<Long, PerformedRequest<RequestMetadata>>()

    /**
     * Carries the ids of downloads removed by the timeout check, so that they reach completions
     * alongside the system broadcasts.
     */
    private val completedDownloadIds = MutableSharedFlow<Long>()

    /**
     * This flow starts eagerly, so completions are processed and the map is drained even before
     * anyone subscribes. Results produced while no subscriber is active are not replayed.
     */
    override val completions = merge(
        downloadsCompletionsProvider.getCompletions(),
        completedDownloadIds
    ).mapNotNull { downloadId ->
        val request = performedRequests[downloadId] ?: return@mapNotNull null
        performedRequests.remove(downloadId)
        // A download removed by the timeout check has no row, which getResult maps to
        // DOWNLOAD_TIMEOUT. use closes the cursor.
        downloadManagerProxy.queryDownloadId(downloadId).use { cursor ->
            DownloadResult(
                metadata = request.metadata,
                outcome = cursor.getResult(storageDestination = request.request.storageDestination)
            )
        }
    }.shareIn(coroutineScope, SharingStarted.Eagerly)

    override suspend fun performRequest(
        metadata: RequestMetadata,
        request: DownloadRequest,
        timeoutMillis: Long
    ) {
        val downloadId = mutex.withLock {
            downloadManagerProxy.downloadFile(request).also { downloadId ->
                performedRequests[downloadId] = PerformedRequest(metadata, request)
            }
        }
        // The timeout check runs in the server's scope, so performRequest returns right after the
        // download is enqueued.
        coroutineScope.launch {
            downloadId.cancelIfNotStarted(timeoutMillis)
        }
    }

    override suspend fun createFile(storageDestination: StorageDestination, name: String): File? {
        return externalFilesStorage.saveFile(storageDestination, name)
    }

    /**
     * After the delay, removes the download if it is neither running nor successful
     * and reports its id as completed.
     */
    private suspend fun Long.cancelIfNotStarted(delayMillis: Long) {
        delay(delayMillis)
        // If the query finds no row, for example because the download was already removed, nothing
        // more is done.
        val status = downloadManagerProxy.queryDownloadId(this).use {
            it.statusOrNull
        } ?: return
        // Pending, paused and failed downloads are all removed. For example, with timeoutMillis
        // 30000, a download still pending after 30 s is removed and reported.
        if (status in setOf(DownloadManager.STATUS_SUCCESSFUL, DownloadManager.STATUS_RUNNING)) {
            return
        }
        downloadManagerProxy.remove(id = this)
        // This id goes through the completions merge, which then reports the download as a
        // timeout.
        completedDownloadIds.emit(this)
    }

    private suspend fun Cursor.getResult(
        storageDestination: StorageDestination
    ): DownloadResult.Outcome {
        if (!moveToFirst()) {
            return DownloadResult.Outcome.Failure(
                reason = DownloadResult.Outcome.Failure.Reason.DOWNLOAD_TIMEOUT
            )
        }

        if (status != DownloadManager.STATUS_SUCCESSFUL) {
            return DownloadResult.Outcome.Failure(
                reason = DownloadResult.Outcome.Failure.Reason.DOWNLOAD_FAILED
            )
        }

        // The request factory set the file name as the download title, so the title locates the
        // saved file in the same destination.
        val file = externalFilesStorage.findFile(
            destination = storageDestination,
            fileName = title
        ) ?: return DownloadResult.Outcome.Failure(
            reason = DownloadResult.Outcome.Failure.Reason.DOWNLOADED_FILE_NOT_FOUND
        )

        return DownloadResult.Outcome.Success(file = file)
    }
}
