package zendesk.core.ui.android.internal.composable.richtext.annotatedString

import androidx.compose.runtime.internal.StabilityInferred
import zendesk.core.ui.android.internal.InternalZendeskUIApi

/**
 * Contains information about a link found within the text content.
 *
 * This class stores:
 * - The URL or link destination
 * - The start character position in the text
 * - The end character position in the text
 */
@InternalZendeskUIApi
@StabilityInferred(parameters = 1)
internal data class LinkInfo(
    public val url: String,
    public val start: Int,
    public val end: Int,
)
