/*
 * Forwards query, enqueue and remove calls to the Android DownloadManager, running each on the
 * injected IO dispatcher so callers suspend instead of blocking.
 */
package zendesk.conversationkit.android.internal.downloads

import android.app.DownloadManager
import android.database.Cursor
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

internal class DefaultDownloadManagerProxy(
    private val downloadManager: DownloadManager,
    private val requestFactory: DownloadManagerRequestFactory,
    private val ioDispatcher: CoroutineDispatcher,
) : DownloadManagerProxy {

    /**
     * The returned cursor stays open, so the caller must close it, as DefaultDownloadsServer does
     * with use.
     */
    override suspend fun queryDownloadId(id: Long): Cursor =
        withContext(ioDispatcher) {
            val query = DownloadManager.Query().setFilterById(id)
            downloadManager.query(query)
        }

    override suspend fun downloadFile(request: DownloadRequest): Long =
        withContext(ioDispatcher) {
            // The factory turns the request into the Android request that DownloadManager needs.
            val androidRequest: DownloadManager.Request = requestFactory.createRequest(request)
            // enqueue returns the id that later queries, removal and completion broadcasts all
            // use.
            downloadManager.enqueue(androidRequest)
        }

    override suspend fun remove(id: Long) {
        withContext(ioDispatcher) {
            downloadManager.remove(id)
        }
    }
}
