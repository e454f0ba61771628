/*
 * Renders a chat message's text as a bordered, focusable Compose Text whose links can be tapped
 * and are exposed to accessibility services. The plain and rich text go through
 * buildFormattedText, which yields an annotated string plus a Links tally. The annotated string
 * feeds both the tap modifier and one custom accessibility action per link, while the tally picks
 * the spoken description. A remembered state holds the latest text layout; onTextLayout writes it
 * and clickableWithLinks reads it through a property reference, so taps see the most recent layout
 * rather than a value captured at composition.
 */
package zendesk.ui.android.conversation.textcell

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import zendesk.core.ui.android.internal.composable.common.debouncedOnClick
import zendesk.core.ui.android.internal.composable.richtext.annotatedString.LinkAnnotation
import zendesk.core.ui.android.internal.composable.richtext.annotatedString.Links
import zendesk.core.ui.android.internal.composable.richtext.annotatedString.buildFormattedText
import zendesk.ui.android.R
import zendesk.ui.android.compose.utils.toMessageTextStyle
import zendesk.ui.android.internal.clickableWithLinks

@Suppress("LongMethod")
@Composable
internal fun MessageText(
    text: String,
    richText: String,
    borderColor: Color,
    linkColor: Color,
    showBorder: Boolean,
    onFocusChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    minWidth: Int? = null,
    maxWidth: Int? = null,
    textStyle: TextStyle = TextStyle.Default,
    softWrap: Boolean = true,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
    onLinkClick: (LinkAnnotation) -> Unit = {},
    onClick: () -> Unit = {},
) {
    val context = LocalContext.current

    // When showBorder is false, a zero-width transparent stroke is still applied, so the modifier
    // chain keeps the same shape either way.
    val borderStroke = if (showBorder) {
        BorderStroke(dimensionResource(id = R.dimen.zuia_inner_stroke_width), borderColor)
    } else {
        BorderStroke(0.dp, Color.Transparent)
    }

    // This destructures the styled text with its link annotations and a Links count of urls,
    // emails and phone numbers, which getContentDescription uses.
    val (annotatedString, links) = buildFormattedText(
        text,
        richText,
        borderColor,
        linkColor,
        minWidth,
        maxWidth,
    )

    val customAccessibilityActions = createCustomAccessibilityActions(annotatedString, onLinkClick)
    // remember keeps this holder across recompositions, and it stays null until the first
    // onTextLayout callback.
    val textLayoutResultState = remember { mutableStateOf<TextLayoutResult?>(null) }
    // Only link taps are debounced; the plain onClick is passed through unchanged.
    val debouncedLinkAction = onLinkClick.debouncedOnClick()
    val linkModifier = Modifier.clickableWithLinks(
        context = context,
        annotatedString = annotatedString,
        onClick = onClick,
        onLinkClick = debouncedLinkAction,
        textLayoutResult = textLayoutResultState::value,
    )

    // The link modifier sits before padding, so its touch area and the border both include the
    // padded region around the text.
    Text(
        modifier = modifier
            .semantics {
                contentDescription = getContentDescription(
                    text = text,
                    links = links,
                    context = context,
                )
                customActions = customAccessibilityActions
            }
            .onFocusChanged { focusState -> onFocusChange.invoke(focusState.isFocused) }
            .focusable()
            .border(border = borderStroke)
            .then(linkModifier)
            .padding(
                horizontal = dimensionResource(id = R.dimen.zuia_horizontal_message_padding),
                vertical = dimensionResource(id = R.dimen.zuia_vertical_message_padding),
            )
            .testTag(MessageTextTestTags.MESSAGE_TEXT_TEST_TAG),
        text = annotatedString,
        overflow = overflow,
        softWrap = softWrap,
        maxLines = maxLines,
        onTextLayout = { textLayoutResult -> textLayoutResultState.value = textLayoutResult },
        style = textStyle.toMessageTextStyle(),
    )
}

/**
 * Builds one action per URL, EMAIL and PHONE string annotation, in that tag order, labelled with
 * the spanned text. For example, a URL annotation over "a.com" gives an action labelled "a.com"
 * that calls onLinkClick with LinkAnnotation.Url built from the annotation's item.
 */
private fun createCustomAccessibilityActions(
    annotatedString: AnnotatedString,
    onLinkClick: (LinkAnnotation) -> Unit,
): List<CustomAccessibilityAction> {
    return listOf(
        "URL" to LinkAnnotation::Url,
        "EMAIL" to LinkAnnotation::Email,
        "PHONE" to LinkAnnotation::Phone,
    ).flatMap { (tag, toAnnotation) ->
        annotatedString.getStringAnnotations(tag, 0, annotatedString.length)
            .map { annotation ->
                val label = annotatedString.text.substring(startIndex = annotation.start, endIndex = annotation.end)
                CustomAccessibilityAction(label) {
                    onLinkClick(toAnnotation(annotation.item))
                    // Returning true reports the action as handled.
                    true
                }
            }
    }
}

/**
 * Chooses a template by link count. A total above one uses the multiple-links string, exactly one
 * picks its kind's string, and none returns text unchanged. For example, urls=1 and emails=1 sum
 * to 2, so the multiple-links branch wins before any single-kind check.
 */
private fun getContentDescription(text: String, links: Links, context: Context): String {
    return when {
        (links.urls + links.phoneNumbers + links.emails) > 1 ->
            context.getString(
                R.string.zuia_accessibility_message_text_content_description_multiple_links,
                text,
            )
        links.urls == 1 ->
            context.getString(R.string.zuia_accessibility_message_text_content_description_url_links, text)
        links.emails == 1 ->
            context.getString(R.string.zuia_accessibility_message_text_content_description_email_address_links, text)
        links.phoneNumbers == 1 ->
            context.getString(R.string.zuia_accessibility_message_text_content_description_phone_number_links, text)
        else -> text
    }
}
