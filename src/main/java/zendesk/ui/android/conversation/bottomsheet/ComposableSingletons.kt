/*
 * Preview-only composables for three menu setups: download transcript alone, end conversation
 * alone, and both together. Each setup has three layers. First the bare OptionMenu, then that menu
 * inside BottomSheet, then the sheet inside a Surface. All callbacks are empty lambdas, so clicks
 * and dismissals change nothing in the preview.
 */
package zendesk.ui.android.conversation.bottomsheet

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import kotlinx.collections.immutable.toImmutableList
import zendesk.ui.android.conversation.optionmenu.OptionMenu
import zendesk.ui.android.conversation.optionmenu.OptionMenuType

@Preview
@Composable
internal fun DownloadTranscriptMenuPreview() {
    // The list is converted with toImmutableList before being passed; colors come from the current
    // MaterialTheme color scheme.
    OptionMenu(
        optionMenuItems = listOf(OptionMenuType.DownloadTranscript).toImmutableList(),
        backgroundColor = MaterialTheme.colorScheme.onBackground,
        textColor = MaterialTheme.colorScheme.onBackground,
        buttonColor = MaterialTheme.colorScheme.background,
        raisedButtonTextColor = MaterialTheme.colorScheme.onBackground,
        onOptionMenuItemClicked = { },
    )
}

@Preview
@Composable
internal fun BottomSheetPreview() {
    // The dismiss callback does nothing, so the sheet stays on screen in the preview.
    BottomSheet(
        onDismissRequest = { },
        content = {
            DownloadTranscriptMenuPreview()
        },
    )
}

@Preview
@Composable
internal fun SurfaceBottomSheetPreview() {
    // Surface draws a themed background behind the dialog-hosted sheet.
    Surface {
        BottomSheetPreview()
    }
}

@Preview
@Composable
internal fun EndConversationMenuPreview() {
    // The same colors as the download preview are used, so only the menu item differs between the
    // two.
    OptionMenu(
        optionMenuItems = listOf(OptionMenuType.EndConversation).toImmutableList(),
        backgroundColor = MaterialTheme.colorScheme.onBackground,
        textColor = MaterialTheme.colorScheme.onBackground,
        buttonColor = MaterialTheme.colorScheme.background,
        raisedButtonTextColor = MaterialTheme.colorScheme.onBackground,
        onOptionMenuItemClicked = { },
    )
}

@Preview
@Composable
internal fun BottomSheetEndConversationPreview() {
    // Same sheet wrapping as BottomSheetPreview, with the end-conversation menu as content.
    BottomSheet(
        onDismissRequest = { },
        content = {
            EndConversationMenuPreview()
        },
    )
}

@Preview
@Composable
internal fun SurfaceEndConversationPreview() {
    Surface {
        BottomSheetEndConversationPreview()
    }
}

@Preview
@Composable
internal fun TwoOptionMenuPreview() {
    // The two items are passed in this order, download first, then end conversation.
    OptionMenu(
        optionMenuItems = listOf(
            OptionMenuType.DownloadTranscript,
            OptionMenuType.EndConversation,
        ).toImmutableList(),
        backgroundColor = MaterialTheme.colorScheme.onBackground,
        textColor = MaterialTheme.colorScheme.onBackground,
        buttonColor = MaterialTheme.colorScheme.background,
        raisedButtonTextColor = MaterialTheme.colorScheme.onBackground,
        onOptionMenuItemClicked = { },
    )
}

@Preview
@Composable
internal fun BottomSheetTwoOptionPreview() {
    // Shows how the sheet lays out a taller, two-item menu at the bottom of the screen.
    BottomSheet(
        onDismissRequest = { },
        content = {
            TwoOptionMenuPreview()
        },
    )
}

@Preview
@Composable
internal fun SurfaceTwoOptionPreview() {
    // Same Surface layer as the single-item previews.
    Surface {
        BottomSheetTwoOptionPreview()
    }
}
