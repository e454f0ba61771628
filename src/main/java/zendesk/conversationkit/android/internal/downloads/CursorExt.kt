/*
 * Reads columns from a DownloadManager query cursor: title and status read the current row, while
 * statusOrNull first moves to the first row and gives null when the cursor is empty.
 */
package zendesk.conversationkit.android.internal.downloads

import android.app.DownloadManager
import android.database.Cursor

/**
 * The caller must position the cursor first, as getResult does with moveToFirst.
 */
internal val Cursor.title: String get() = getString(getColumnIndex(DownloadManager.COLUMN_TITLE))
internal val Cursor.status: Int get() = getInt(getColumnIndex(DownloadManager.COLUMN_STATUS))

internal val Cursor.statusOrNull: Int?
    get() {
        if (!moveToFirst()) {
            return null
        }

        val statusIndex = getColumnIndex(DownloadManager.COLUMN_STATUS)
        return getInt(statusIndex)
    }
