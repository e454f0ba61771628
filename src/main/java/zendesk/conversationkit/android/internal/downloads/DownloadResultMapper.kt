/*
 * Converts a download result and its metadata into a caller-chosen type.
 */
package zendesk.conversationkit.android.internal.downloads

internal interface DownloadResultMapper<RequestMetadata, Result> {

    fun map(
        downloadResult: DownloadResult<RequestMetadata>
    ): Result
}
