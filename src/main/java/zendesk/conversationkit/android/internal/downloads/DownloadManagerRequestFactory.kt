/*
 * Translates a DownloadRequest into an Android DownloadManager.Request, copying the URL, network
 * types, notification visibility, title, destination, optional MIME type and headers.
 */
package zendesk.conversationkit.android.internal.downloads

import android.app.DownloadManager
import android.content.Context
import android.net.Uri

internal class DownloadManagerRequestFactory(
    private val context: Context,
) {

    fun createRequest(request: DownloadRequest): DownloadManager.Request {
        val downloadRequest: DownloadManager.Request =
            DownloadManager.Request(Uri.parse(request.url))
                .setAllowedNetworkTypes(request.networkTypes)
                .setNotificationVisibility(request.notificationVisibility)
                .setTitle(request.fileName)

        val directoryName = request.storageDestination.directoryType.androidDirectoryName
        // DefaultExternalFilesStorage.findFile resolves the same storage and directory pair, so
        // any change here must be mirrored there.
        when (request.storageDestination.storage) {
            Storage.APPLICATION_EXTERNAL_STORAGE -> {
                downloadRequest.setDestinationInExternalFilesDir(
                    context,
                    directoryName,
                    request.fileName
                )
            }

            Storage.PUBLIC_EXTERNAL_STORAGE ->
                downloadRequest.setDestinationInExternalPublicDir(
                    directoryName,
                    request.fileName
                )
        }

        // A null MIME type leaves it unset on the request.
        request.mimeType?.let { downloadRequest.setMimeType(it) }
        // Each map entry is added as a separate request header.
        request.headers.forEach { (key, value) ->
            downloadRequest.addRequestHeader(key, value)
        }

        return downloadRequest
    }
}
