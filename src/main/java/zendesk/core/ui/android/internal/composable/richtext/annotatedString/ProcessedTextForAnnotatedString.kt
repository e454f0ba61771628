package zendesk.core.ui.android.internal.composable.richtext.annotatedString

import androidx.compose.runtime.internal.StabilityInferred
import kotlinx.collections.immutable.ImmutableList

/**
 * Container for processed text and position mappings.
 *
 * This class stores the modified text content (with added indentation and markers)
 * along with information needed to map positions between the original and processed text.
 *
 * The position mappings are used for applying styling spans
 * (bold, italic, links, etc.) to the correct text regions after indentation
 * has been added.
 *
 * @property text The processed text with indentation and list markers added
 * @property positionMappings List of mappings between original and processed text positions
 */
@StabilityInferred(parameters = 1)
data class ProcessedTextForAnnotatedString(
    val text: String,
    val positionMappings: ImmutableList<PositionMappingForAnnotatedString>,
) {
    /**
     * Maps a position from the original text to its corresponding position in the processed text.
     *
     * When text is indented or markers are added, positions need to be adjusted.
     * This function calculates the position in the final text that corresponds
     * to a position in the original text.
     *
     * @param originalPosition Position in the original text
     * @return Corresponding position in the processed text
     */
    fun mapPosition(originalPosition: Int): Int {
        // Mappings arrive in ascending originalPosition order, so the loop stops at the first one
        // past the position. A mapping that starts exactly at the position still applies. For
        // example, with (0,+7) and (10,+5), position 12 maps to 24 and position 5 maps to 12.
        var adjustment = 0
        for (mapping in positionMappings) {
            if (originalPosition >= mapping.originalPosition) {
                adjustment += mapping.offsetChange
            } else {
                break
            }
        }
        return originalPosition + adjustment
    }
}
