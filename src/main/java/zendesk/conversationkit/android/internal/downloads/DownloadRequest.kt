/*
 * Describes one download for the request factory. By default no MIME type or headers are set, and
 * both mobile and Wi-Fi networks are allowed.
 */
package zendesk.conversationkit.android.internal.downloads

import android.app.DownloadManager

internal data class DownloadRequest(
    val url: String,
    val fileName: String,
    val notificationVisibility: Int,
    val storageDestination: StorageDestination,
    val mimeType: String? = null,
    val headers: Map<String, String> = emptyMap(),
    val networkTypes: Int = DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI,
)
