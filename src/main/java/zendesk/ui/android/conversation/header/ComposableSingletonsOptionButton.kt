/*
 * Renders OptionButton in a fixed black color rather than a theme color, and its click goes to an
 * empty handler.
 */
package zendesk.ui.android.conversation.header

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
private fun renderBlackOptionButton() {
    OptionButton(
        color = Color.Black,
        onOptionClick = { onBlackOptionButtonClick() },
    )
}

private fun onBlackOptionButtonClick() {
    // Stub function
}
