package zendesk.conversationkit.android.internal.downloads

import java.io.File

internal interface ExternalFilesStorage {

    /**
     * Null when the file could not be saved.
     */
    suspend fun saveFile(
        storageDestination: StorageDestination,
        fileName: String
    ): File?

    /**
     * Null when no file exists at the destination under that name.
     */
    suspend fun findFile(
        destination: StorageDestination,
        fileName: String
    ): File?
}
