package zendesk.core.ui.android.internal.composable.richtext.annotatedString

import androidx.compose.runtime.internal.StabilityInferred

/**
 * Tracks position mappings between original and transformed text.
 * Used when manipulating text to add indentation or list markers.
 *
 * @property originalPosition The starting position in the original text
 * @property offsetChange The number of characters added (positive) or removed (negative)
 */
@StabilityInferred(parameters = 1)
data class PositionMappingForAnnotatedString(
    val originalPosition: Int,
    val offsetChange: Int,
)
