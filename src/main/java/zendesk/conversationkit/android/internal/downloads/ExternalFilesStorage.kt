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
}
