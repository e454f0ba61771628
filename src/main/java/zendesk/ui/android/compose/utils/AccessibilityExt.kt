/*
 * Draws a fixed-size circular frame around content, with a border that becomes visible only when
 * the interaction source reports focus and a key event has reached the box. Focus is collected
 * from the source as state, and an onKeyEvent handler sets a remembered flag. A LaunchedEffect
 * combines the two into the visibility state that the border modifier reads.
 */
package zendesk.ui.android.compose.utils

import androidx.compose.foundation.border
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.unit.Dp

@Composable
internal fun FocusBorder(
    color: Color,
    borderWidth: Dp,
    size: Dp,
    source: InteractionSource,
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues = PaddingValues(),
    content: @Composable () -> Unit
) {
    val isFocused by source.collectIsFocusedAsState()
    val isVisible = remember { mutableStateOf(false) }
    val hasKey = remember { mutableStateOf(false) }
    val keyHeld by hasKey

    // The border is only shown when focus came from a key event
    LaunchedEffect(isFocused, keyHeld) {
        isVisible.value = isFocused && keyHeld
    }
    Box(
        modifier = modifier
            .onKeyEvent {
                // The flag is never cleared, so after the first key event any later focus shows
                // the border. Returning false leaves the event unconsumed for other handlers.
                hasKey.value = true
                false
            }
            .padding(paddingValues)
            .size(size)
            .border(borderWidth, if (isVisible.value) color else Color.Transparent, CircleShape)
            .indication(source, null),
        contentAlignment = Alignment.Center
    ) {
        content()
    }
}
