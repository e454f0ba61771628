package zendesk.ui.android.conversation.composer

import android.content.res.Configuration
import android.view.KeyEvent.ACTION_DOWN
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.integerResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.LayoutDirection
import zendesk.ui.android.R

/**
 * Handel the arrow key directions in accessibility mode. Clockwise direction represents the RTL,
 * such that RIGHT is going back and LEFT is going forwards. Counterclockwise direction represents
 * LTR, such that LEFT is going back and RIGHT is going forwards
 */
internal fun handleArrowKey(
    keyEvent: KeyEvent,
    textFieldValue: TextFieldValue,
    focusManager: FocusManager,
    layoutDirection: LayoutDirection,
    updateCursorPosition: (Int) -> Unit,
): Boolean {
    // A selection collapses to one cursor: moving back steps from its start, moving forward from
    // its end.
    val start = textFieldValue.selection.start
    val end = textFieldValue.selection.end
    val textLength = textFieldValue.text.length
    return when {
        // Only key-down is handled. Key-up returns false so it passes on and a key press is never
        // handled twice.
        keyEvent.nativeKeyEvent.action != ACTION_DOWN -> false
        keyEvent.key == Key.DirectionLeft -> {
            if (layoutDirection == LayoutDirection.Ltr) {
                // At the text edge focus leaves the field, otherwise the cursor moves one
                // character. For example, text "abc" with the cursor at 3 and Right in LTR moves
                // focus to Next.
                if (start == 0) {
                    focusManager.moveFocus(FocusDirection.Left)
                } else {
                    updateCursorPosition(textLength.coerceCursorPosition(start - 1))
                }
            } else {
                if (end == textLength) {
                    focusManager.moveFocus(FocusDirection.Next)
                } else {
                    updateCursorPosition(textLength.coerceCursorPosition(end + 1))
                }
            }
            // Consumed in every case, including when focus moved, so the text field does not apply
            // its own arrow handling too.
            true
        }

        keyEvent.key == Key.DirectionRight -> {
            if (layoutDirection == LayoutDirection.Ltr) {
                if (end == textLength) {
                    focusManager.moveFocus(FocusDirection.Next)
                } else {
                    updateCursorPosition(textLength.coerceCursorPosition(end + 1))
                }
            } else {
                if (start == 0) {
                    focusManager.moveFocus(FocusDirection.Right)
                } else {
                    updateCursorPosition(textLength.coerceCursorPosition(start - 1))
                }
            }
            true
        }

        else -> false
    }
}

/**
 * Clamps the position into 0..length, with the receiver as the text length. For example, length 5
 * gives position -1 → 0 and position 6 → 5.
 */
private fun Int.coerceCursorPosition(position: Int): Int {
    return position.coerceIn(0, this)
}

/**
 * Provides the appropriate number of maximum lines for the text field dynamically based on the current
 * device orientation (portrait or landscape).
 *
 * @return The maximum number of lines to be used in the text field based on the device's orientation.
 */
@Composable
@ReadOnlyComposable
internal fun composerMaxLinesCount(): Int {
    val mode = LocalConfiguration.current.orientation
    // Any orientation other than landscape, including undefined, uses the portrait limit. Reading
    // LocalConfiguration makes callers recompose when the orientation changes.
    return if (mode == Configuration.ORIENTATION_LANDSCAPE) {
        integerResource(id = R.integer.zuia_message_composer_max_line_count_landscape)
    } else {
        integerResource(id = R.integer.zuia_message_composer_max_line_count_portrait)
    }
}

/**
 * Creates an animation definition for entering the send button in an AnimatedVisibility.
 *
 * @param offset The direction in which the button will slide in. A value of 1 makes it slide in
 * from left to right, any other value makes it slide in from right to left.
 * @return An EnterTransition configured with a slide-in-horizontally animation and fade-in effect.
 */
@Composable
@ReadOnlyComposable
internal fun sendButtonEnterTransition(offset: Int = 0): EnterTransition {
    return slideInHorizontally(
        initialOffsetX = { it.enterSlideOffset(offset) },
    ) + fadeIn()
}

private fun Int.enterSlideOffset(offset: Int): Int = this.slideOffset(offset)

/**
 * Creates an animation definition for exiting the send button in an AnimatedVisibility.
 *
 * @param offset The direction in which the button will slide out. A value of 1 makes it slide out
 * from right to left, any other value makes it slide out from left to right.
 * @return An ExitTransition configured with a slide-out-horizontally animation and fade-out effect
 */
@Composable
@ReadOnlyComposable
internal fun sendButtonExitTransition(offset: Int = 0): ExitTransition {
    return slideOutHorizontally(
        targetOffsetX = { it.exitSlideOffset(offset) },
    ) + fadeOut()
}

private fun Int.exitSlideOffset(offset: Int): Int = this.slideOffset(offset)

/**
 * Half the button width, using integer division, with the sign picked by offset. Width 200 gives
 * -100 for offset 1 and 100 otherwise; width 201 gives ±100. Enter and exit share this, so they
 * slide along the same side.
 */
private fun Int.slideOffset(offset: Int): Int {
    return if (offset == 1) {
        -(this / 2)
    } else {
        this / 2
    }
}
