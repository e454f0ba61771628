/*
 * Starts transcript downloads and exposes their completions as status-update actions.
 * requestDownload builds a request through TranscriptRequestFactory and hands it to the downloads
 * server together with the conversation id. Results arrive later on flow, each converted by the
 * injected mapper. Callers must collect flow to learn the outcome, because requestDownload returns
 * nothing about it.
 */
package zendesk.conversationkit.android.internal.transcripts

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import zendesk.conversationkit.android.internal.Action
import zendesk.conversationkit.android.internal.downloads.DownloadResultMapper
import zendesk.conversationkit.android.internal.downloads.DownloadsServer

internal class TranscriptDownloader(
    private val requestFactory: TranscriptRequestFactory,
    private val downloadsServer : DownloadsServer<String>,
    private val mapper : DownloadResultMapper<String, Action.UpdateTranscriptDownloadStatusAction>
) {
    val flow: Flow<Action.UpdateTranscriptDownloadStatusAction> = downloadsServer.completions.map { mapper.map(it) }

    suspend fun requestDownload(conversationId: String, authToken: String, brandName: String,) {
        val request = requestFactory.createRequest(brandName, conversationId, authToken)
        downloadsServer.performRequest(conversationId, request)
    }
}
