/*
 * Formats a date with the pattern yyyyMMdd-HHmm and a fixed US locale for transcript file names,
 * so the output does not vary with the device locale.
 */
package zendesk.conversationkit.android.internal.transcripts

import java.util.Date
import java.util.Locale
import zendesk.core.android.internal.toFormattedString

internal class TranscriptTimestampFormatter {
    fun format(timestamp: Date) = timestamp.toFormattedString(TIMESTAMP_FORMAT, Locale.US)

    companion object {
        private const val TIMESTAMP_FORMAT = "yyyyMMdd-HHmm"
    }
}
