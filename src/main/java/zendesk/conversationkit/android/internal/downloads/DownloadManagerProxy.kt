package zendesk.conversationkit.android.internal.downloads

import android.database.Cursor

internal interface DownloadManagerProxy {

    /**
     * Queries the download manager for the download with the given ID.
     */
    suspend fun queryDownloadId(id: Long): Cursor

    /**
     * Download a file, given its [DownloadRequest].
     */
    suspend fun downloadFile(request: DownloadRequest): Long

    /**
     * Calls [DownloadManager.remove] under the hood.
     */
    suspend fun remove(id: Long)
}
