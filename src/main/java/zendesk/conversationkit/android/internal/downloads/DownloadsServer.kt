/*
 * Defines how downloads are started with caller metadata, how destination files are created, and
 * how finished downloads are published as a shared flow of results.
 */
package zendesk.conversationkit.android.internal.downloads

import java.io.File

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.flow.SharedFlow

internal interface DownloadsServer<RequestMetadata> {

    val completions: SharedFlow<DownloadResult<RequestMetadata>>

    suspend fun performRequest(
        metadata: RequestMetadata,
        request: DownloadRequest,
        timeout: Duration = DEFAULT_TIMEOUT
    ): RequestMetadata

    suspend fun createFile(
        storageDestination: StorageDestination,
        fileName: String
    ): File?

    companion object {
        // Used when performRequest is called without an explicit timeout; the value is one minute.
        val DEFAULT_TIMEOUT: Duration = 1.toDuration(DurationUnit.MINUTES)
    }
}
