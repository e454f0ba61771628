/*
 * Turns taps on rendered rich text into link actions. A tap is shifted by the small spacing
 * dimension, mapped to a character offset through the text layout, and looked up among the
 * string's EMAIL, URL and PHONE annotations. Long presses go straight to their own callback.
 */
package zendesk.ui.android.internal

import android.content.Context
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import zendesk.core.ui.android.internal.composable.richtext.annotatedString.LinkAnnotation
import zendesk.ui.android.R

internal fun AnnotatedString.getLinkAnnotation(index: Int): LinkAnnotation {
    return findLinkAnnotation(index)
}

/**
 * Checks tags in a fixed order: email, then URL, then phone. When ranges overlap at the index, the
 * first tag found wins, and within a tag only the first annotation is used. With no match it
 * returns None carrying the whole text, not a slice.
 */
private fun AnnotatedString.findLinkAnnotation(
    index: Int
): LinkAnnotation {
    val annotations = getStringAnnotations(
        tag = "EMAIL",
        start = index,
        end = index
    )

    if (annotations.isNotEmpty()) {
        return LinkAnnotation.Email(annotations.first().item)
    }

    val nextAnnotations = getStringAnnotations(
        tag = "URL",
        start = index,
        end = index
    )

    if (nextAnnotations.isNotEmpty()) {
        return LinkAnnotation.Url(nextAnnotations.first().item)
    }

    val phoneAnnotations = getStringAnnotations(
        tag = "PHONE",
        start = index,
        end = index
    )

    if (phoneAnnotations.isNotEmpty()) {
        return LinkAnnotation.Phone(phoneAnnotations.first().item)
    }

    return LinkAnnotation.None(text)
}

@Suppress("AwaitNotInCoroutineScope")
internal fun Modifier.clickableWithLinks(
    context: Context,
    annotatedString: AnnotatedString,
    onLongClick: () -> Unit,
    debouncedOnClick: (LinkAnnotation) -> Unit,
    layoutResultProvider: () -> TextLayoutResult?
): Modifier = this.pointerInput(annotatedString, onLongClick) {
    // The detector restarts only when the string or the long-click callback changes. The other
    // parameters keep the values captured when it started.
    detectTapGestures(
        onLongPress = { onLongClick() },
        onTap = { tapOffset ->
            layoutResultProvider()?.let { layoutResult ->
                val horizontalPadding =
                    context.resources.getDimensionPixelSize(R.dimen.zuia_spacing_small)
                val verticalPadding =
                    context.resources.getDimensionPixelSize(R.dimen.zuia_spacing_small)

                // Subtracting the padding moves the touch point into the layout's own coordinates.
                // With 8px padding, a tap at (40, 30) is measured at (32, 22).
                val position = layoutResult.getOffsetForPosition(
                    Offset(tapOffset.x - horizontalPadding, tapOffset.y - verticalPadding)
                )

                val links = annotatedString.getLinkAnnotation(position)
                debouncedOnClick(links)
            }
        }
    )
}
