/*
 * Draws a full-width Material 3 button that shows either its label or a looping loading animation,
 * with sizes, spacing, line count and text metrics taken from the module's dimension and integer
 * resources. ActionButton chooses between the two contents from its loading flag, and LoadingImage
 * drives its own animation with a coroutine that lives only while it is in composition. The
 * preview functions render the normal, disabled, long-text and loading cases.
 */
package zendesk.ui.android.common.button

import androidx.compose.animation.graphics.res.animatedVectorResource
import androidx.compose.animation.graphics.res.rememberAnimatedVectorPainter
import androidx.compose.animation.graphics.vector.AnimatedImageVector
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.requiredHeightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.integerResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import zendesk.core.ui.android.internal.composable.common.debouncedOnClick
import zendesk.ui.android.R

/**
 * Callers supply all four colors, which are passed straight into ButtonColors, so enabled decides
 * which pair is used. The default shape is read from a dimension resource at composition time,
 * which is allowed because the function itself is composable. The loading flag only swaps the
 * content and leaves enabled as given, so clicks still reach the handler while the animation
 * shows.
 */
@Composable
internal fun ActionButton(
    text: String,
    contentColor: Color,
    containerColor: Color,
    disabledContentColor: Color,
    disabledContainerColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
    shape: Shape = RoundedCornerShape(dimensionResource(R.dimen.zuia_carousel_button_corner_size_compose))
) {
    // The click handler reaches Button only after being wrapped by debouncedOnClick. The minimum
    // height is enforced with requiredHeightIn, so parent constraints cannot shrink the button
    // below it.
    Button(
        onClick = onClick.debouncedOnClick(),
        modifier = modifier
            .fillMaxWidth()
            .requiredHeightIn(min = dimensionResource(id = R.dimen.zuia_button_minHeight)),
        enabled = enabled,
        shape = shape,
        colors = ButtonColors(
            containerColor = containerColor,
            contentColor = contentColor,
            disabledContainerColor = disabledContainerColor,
            disabledContentColor = disabledContentColor
        ),
        contentPadding = PaddingValues(
            horizontal = dimensionResource(id = R.dimen.zuia_horizontal_spacing_medium),
            vertical = dimensionResource(id = R.dimen.zuia_spacing_small)
        ),
    ) {
        // The animation is tinted with contentColor, the enabled color, even when the button is
        // disabled.
        if (loading) {
            LoadingImage(
                color = contentColor
            )
        } else {
            // Each dimension is read as Dp, and its bare number is reused as sp, so a 16dp
            // resource becomes 16sp text. Text beyond the resource's line count is cut off with an
            // ellipsis.
            Text(
                text = text,
                maxLines = integerResource(R.integer.zuia_button_line_count),
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.Center,
                style = TextStyle(
                    fontWeight = FontWeight.W400,
                    fontSize = dimensionResource(R.dimen.zuia_button_text_size).value.sp,
                    lineHeight = dimensionResource(R.dimen.zuia_button_line_height).value.sp,
                    letterSpacing = dimensionResource(R.dimen.zuia_button_letter_spacing).value.sp
                )
            )
        }
    }
}

/**
 * Plays the animated vector back and forth by toggling which end the painter should reach.
 */
@Composable
private fun LoadingImage(
    color: Color,
    modifier: Modifier = Modifier
) {
    val loadingAnimation = AnimatedImageVector.animatedVectorResource(R.drawable.zuia_animation_loading_juggle)
    // Starts false, so the first toggle sets it to true and the first run plays toward the end.
    var loading by remember { mutableStateOf(false) }

    // Flips the animation target every second so the animation keeps playing back and forth.
    LaunchedEffect(key1 = Unit) {
        // Keyed on Unit, the loop starts once when LoadingImage enters composition. It is
        // cancelled when LoadingImage leaves, for example when the caller's loading flag turns
        // false.
        while (isActive) {
            loading = !loading
            // Each 1000 ms pause gives one run of the animation time to play before its direction
            // is reversed.
            delay(1000)
        }
    }

    // Changing atEnd makes the painter animate toward the new end, so the toggling yields an
    // endless forward and back cycle.
    Image(
        painter = rememberAnimatedVectorPainter(
            animatedImageVector = loadingAnimation,
            atEnd = loading
        ),
        contentDescription = stringResource(id = R.string.zuia_accessibility_loading_label),
        modifier = modifier.size(dimensionResource(id = R.dimen.zuia_end_conversation_menu_end_conversation_loading_animation_size)),
        colorFilter = ColorFilter.tint(color)
    )
}

/**
 * Shows the enabled state with primary colors and the label visible.
 */
@Preview
@Composable
private fun ActionButtonPreview() {
    MaterialTheme {
        ActionButton(
            text = "Action Button",
            contentColor = MaterialTheme.colorScheme.onPrimary,
            containerColor = MaterialTheme.colorScheme.primary,
            disabledContentColor = MaterialTheme.colorScheme.onSurfaceVariant,
            disabledContainerColor = MaterialTheme.colorScheme.surfaceVariant,
            onClick = { },
            enabled = true,
            loading = false
        )
    }
}

/**
 * With enabled false, Button applies the surfaceVariant pair instead of the primary pair.
 */
@Preview
@Composable
private fun DisabledActionButtonPreview() {
    MaterialTheme {
        ActionButton(
            text = "Disabled Button",
            contentColor = MaterialTheme.colorScheme.onPrimary,
            containerColor = MaterialTheme.colorScheme.primary,
            disabledContentColor = MaterialTheme.colorScheme.onSurfaceVariant,
            disabledContainerColor = MaterialTheme.colorScheme.surfaceVariant,
            onClick = { },
            enabled = false,
            loading = false
        )
    }
}

/**
 * The text runs past the resource's maximum line count, so this preview shows the ellipsis cutoff.
 */
@Preview
@Composable
private fun LongTextActionButtonPreview() {
    MaterialTheme {
        ActionButton(
            text = "This is a very long button text that should span multiple lines to demonstrate how the button handles long content across four lines of text in the action button component with proper text wrapping and overflow handling in the UI. Let's see how it looks!",
            contentColor = MaterialTheme.colorScheme.onPrimary,
            containerColor = MaterialTheme.colorScheme.primary,
            disabledContentColor = MaterialTheme.colorScheme.onSurfaceVariant,
            disabledContainerColor = MaterialTheme.colorScheme.surfaceVariant,
            onClick = { },
            enabled = true,
            loading = false
        )
    }
}

/**
 * The label is ignored here because loading true replaces it with the animation.
 */
@Preview
@Composable
private fun LoadingActionButtonPreview() {
    MaterialTheme {
        ActionButton(
            text = "Loading...",
            contentColor = MaterialTheme.colorScheme.onPrimary,
            containerColor = MaterialTheme.colorScheme.primary,
            disabledContentColor = MaterialTheme.colorScheme.onSurfaceVariant,
            disabledContainerColor = MaterialTheme.colorScheme.surfaceVariant,
            onClick = { },
            enabled = true,
            loading = true
        )
    }
}
