/*
 * Builds a transcript's file name from the brand name and a formatted timestamp.
 */
package zendesk.conversationkit.android.internal.transcripts

import java.util.Date

internal class TranscriptFilenameProvider(private val timeFormatter: TranscriptTimestampFormatter) {
    fun createFilename(timestamp: Date, brandName: String): String {
        // For brand Shop, the name is Message-history_Shop_ followed by the formatted time and
        // .txt; the brand name is inserted as given.
        return "$FILENAME_PREFIX${FILENAME_INFIX}$brandName$FILENAME_INFIX${timeFormatter.format(timestamp)}$FILENAME_SUFFIX"
    }

    internal companion object {
        const val FILENAME_PREFIX = "Message-history"
        const val FILENAME_INFIX = "_"
        const val FILENAME_SUFFIX = ".txt"
    }
}
