package zendesk.core.ui.android.internal.composable.richtext.annotatedString

import android.text.Spanned
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import zendesk.core.ui.android.internal.xml.richtext.lists.TextLeadingMarginSpan

/*
 * Text processing for list and blockquote formatting, adding indentation and list markers
 * to the text before conversion to AnnotatedString.
 *
 * The processor works by:
 * - Extracting leading margin spans from the spanned content
 * - Tracking their positions and depth levels
 * - Replacing or adding appropriate indentation and list markers at the correct positions
 * - Mapping original text positions to adjusted positions for accurate styling application
 */

@Suppress("MagicNumber")
private val bulletRegex = "^[\\*\\-•]\\s*".toRegex()

/**
 * This is used with matches on the trimmed marker, so the whole marker must be digits with an
 * optional trailing '.' or ')', such as "12." or "3)".
 */
@Suppress("MagicNumber")
private val numberRegex = "\\d+[.)]?".toRegex()

// Indents the marker by four spaces per nesting level; numbered markers get a single trailing space.
private fun indentLine(
    text: String,
    nestingLevel: Int,
): String {
    // For example, marker "1." at level 2 gives eight spaces, then "1.", then one space. A bullet
    // at level 1 gives four spaces, the bullet, then three spaces.
    val indentSize = 4 * nestingLevel
    val indentation = " ".repeat(indentSize)

    val separator: String =
        if (numberRegex.matches(text.trim())) {
            " "
        } else {
            "   "
        }
    return "$indentation$text$separator"
}

private fun lineStartOffset(
    processedText: CharSequence,
    focusAddress: Int,
): Int {
    if (focusAddress <= 0) {
        return 0
    }

    // Searching from the char before focusAddress keeps a focus that already sits at a line start
    // on that line. For example, in "ab\ncd" a focus of 3 finds the '\n' at 2 and returns 3.
    val newLineSearchStart = (focusAddress - 1).coerceAtLeast(0)
    val found = processedText.lastIndexOf('\n', newLineSearchStart, ignoreCase = false)

    return if (found != -1) found + 1 else 0
}

private fun StringBuilder.insertAt(
    targetAddress: Int,
    insertLine: String,
): Int {
    this.insert(targetAddress, insertLine)
    return insertLine.length
}

private fun StringBuilder.replaceMatch(
    offset: Int,
    match: MatchResult,
    modifiedLine: String,
): Int {
    // match.range.last is inclusive, hence the +1 for the exclusive end. The result is negative
    // when the replacement is shorter than the matched bullet.
    val startPos = match.range.first + offset
    val endPos = match.range.last + offset + 1
    this.replace(startPos, endPos, modifiedLine)
    val oldMatchLength = endPos - startPos
    val newMatchLength = modifiedLine.length
    return newMatchLength - oldMatchLength
}

/**
 * Processes spanned text to properly handle list and blockquote indentation.
 *
 * This function:
 * 1. Identifies [TextLeadingMarginSpan] instances in the spanned text
 * 2. Sorts them by their start position in the text
 * 3. Modifies the text to include proper indentation and list markers
 * 4. Creates a position mapping to track how translated positions correspond to original positions
 *
 * The position mapping is used for applying styling spans (like bold, italic, etc.)
 * to the correct text regions after indentation has been added.
 *
 * @param spanned The original spanned text containing margin spans
 * @param originalText The plain text representation of the content
 * @return A [ProcessedTextForAnnotatedString] containing the modified text and position mappings
 */
internal fun processSpannedText(
    spanned: Spanned,
    originalText: String,
): ProcessedTextForAnnotatedString {
    // Find all TextLeadingMarginSpan instances
    val markerSpans =
        spanned
            .getSpans(
                0,
                spanned.length,
                zendesk.core.ui.android.internal.xml.richtext.lists.TextLeadingMarginSpan::class.java,
            ).sortedBy { spanned.getSpanStart(it) }

    // With no margin spans, the text comes back unchanged and the mapping list is empty.
    if (markerSpans.isEmpty()) {
        return ProcessedTextForAnnotatedString(originalText, persistentListOf())
    }

    // Create modified text with indentation and markers
    val processedText = StringBuilder(originalText)
    val positionMappings = mutableListOf<PositionMappingForAnnotatedString>()

    // This is the running net change in length so far. Span starts from the original text are
    // shifted by it to address processedText, which relies on the ascending start order from the
    // sort.
    var offset = 0

    markerSpans.forEach { targetedSpan ->
        val nestingLevel = targetedSpan.nestingLevel
        val marker = targetedSpan.marker

        // An empty marker changes no text and records no mapping.
        if (marker.isEmpty()) return@forEach

        val startIndex = spanned.getSpanStart(targetedSpan)
        val focusAddress = startIndex + offset
        val lineStartAddress = lineStartOffset(processedText, focusAddress)

        // bulletRegex is anchored with ^ and has no MULTILINE flag, so it only matches a bullet at
        // the very start of this line's remainder. Leading spaces before the bullet mean no match,
        // and the new marker is inserted instead.
        val activeLine = processedText.substring(lineStartAddress)
        val match = bulletRegex.find(activeLine)
        val modifiedLine = indentLine(marker, nestingLevel)

        val charChange: Int =
            if (match != null) {
                processedText.replaceMatch(lineStartAddress, match, modifiedLine)
            } else {
                processedText.insertAt(lineStartAddress, modifiedLine)
            }

        offset += charChange

        // This is keyed by the original start, so mapPosition takes positions in the original
        // text.
        val mapping =
            PositionMappingForAnnotatedString(
                originalPosition = startIndex,
                offsetChange = charChange,
            )

        positionMappings.add(mapping)
    }

    return ProcessedTextForAnnotatedString(processedText.toString(), positionMappings.toImmutableList())
}
