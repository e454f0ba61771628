/*
 * Pairs a download request with the metadata it was issued under.
 */
package zendesk.conversationkit.android.internal.downloads

private data class PerformedRequest<Metadata>(
    val metadata: Metadata,
    val request: DownloadRequest
)
