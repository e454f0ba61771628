/*
 * Looks up a downloaded file by name, on the IO dispatcher, in the directory where
 * DownloadManagerRequestFactory tells DownloadManager to save it. The storage kind selects the
 * app-specific or the public external directory, and a missing file gives null.
 */
package zendesk.conversationkit.android.internal.downloads

import android.content.Context
import android.os.Environment
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

internal class DefaultExternalFilesStorage(
    private val context: Context,
    private val ioDispatcher: CoroutineDispatcher,
) : ExternalFilesStorage {

    override suspend fun findFile(destination: StorageDestination, fileName: String): File? =
        withContext(ioDispatcher) {
            val directoryName = destination.directoryType.androidDirectoryName
            val downloadsDir = when (destination.storage) {
                Storage.APPLICATION_EXTERNAL_STORAGE ->
                    context.getExternalFilesDir(directoryName)

                Storage.PUBLIC_EXTERNAL_STORAGE ->
                    Environment.getExternalStoragePublicDirectory(directoryName)
            }

            // This mirrors the request factory's path: the destination's directory plus the
            // request's file name.
            val expectedDestination = File(downloadsDir, fileName)
            if (expectedDestination.exists()) expectedDestination else null
        }
}
