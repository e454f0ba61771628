/*
 * Shows caller content in a full-screen dialog, anchored at the bottom center, where a tap on the
 * surrounding area calls the same dismiss callback the dialog uses. BottomSheet opens the Dialog
 * and hands its modifier, callback and content to the private BottomSheetContent, which builds the
 * tappable full-screen Box.
 */
package zendesk.ui.android.conversation.bottomsheet

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import zendesk.ui.android.compose.utils.adaptiveWindowInsetsPadding

@Composable
fun BottomSheet(
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        BottomSheetContent(
            modifier = modifier,
            onDismissRequest = onDismissRequest,
            content = content,
        )
    }
}

/**
 * The caller's modifier comes first in the chain, and clickable is applied before the inset
 * padding, so the tap area spans the whole dialog while the content sits inside the insets.
 */
@Composable
private fun BottomSheetContent(modifier: Modifier, onDismissRequest: () -> Unit, content: @Composable () -> Unit) {
    // Remembered so one interaction source survives recomposition; it is passed explicitly because
    // the no-indication clickable overload takes one.
    val interactionSource = remember { MutableInteractionSource() }

    // Tapping anywhere on the full-screen area dismisses the sheet, without a ripple.
    Box(
        modifier = modifier
            .fillMaxSize()
            .clickable(
                indication = null,
                interactionSource = interactionSource,
                onClick = onDismissRequest,
            )
            .adaptiveWindowInsetsPadding(),
        contentAlignment = Alignment.BottomCenter,
        content = {
            content()
        },
    )
}
