/*
 * Names the two subdirectories a download may target, and maps each to the Environment constant
 * that is used both when saving a file and when looking it up.
 */
package zendesk.conversationkit.android.internal.downloads

import android.os.Environment

internal enum class DirectoryType {
    DOCUMENTS,
    DOWNLOADS,
}

internal val DirectoryType.androidDirectoryName: String
    get() = when (this) {
        DirectoryType.DOCUMENTS -> Environment.DIRECTORY_DOCUMENTS
        DirectoryType.DOWNLOADS -> Environment.DIRECTORY_DOWNLOADS
    }
