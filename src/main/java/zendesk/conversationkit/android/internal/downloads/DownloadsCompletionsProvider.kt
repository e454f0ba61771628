/*
 * Exposes a shared flow of download results tagged with download-request metadata.
 */
package zendesk.conversationkit.android.internal.downloads

import kotlinx.coroutines.flow.SharedFlow

internal interface DownloadsCompletionsProvider {

    val completions: SharedFlow<DownloadResult<DownloadRequest.Metadata>>
}
