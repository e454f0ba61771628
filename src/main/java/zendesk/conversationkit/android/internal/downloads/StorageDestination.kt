/*
 * Identifies where a downloaded file goes: a storage area plus a directory type.
 */
package zendesk.conversationkit.android.internal.downloads

internal data class StorageDestination(
    val storage: Storage,
    val directoryType: DirectoryType
)
