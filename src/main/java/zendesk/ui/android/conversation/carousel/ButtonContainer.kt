package zendesk.ui.android.conversation.carousel

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import zendesk.ui.android.R
import zendesk.ui.android.common.button.actionButton

/**
 * Composable function for rendering button container for the carousel component.
 *
 * @param buttons List of state per button.
 * @param modifier [Modifier] to be applied to the button container.
 * @param backgroundColor Button's background color specified by the host application in ARGB format.
 * @param contentColor Button's content color specified by the host application in ARGB format.
 * @param borderColor Button's border color specified by the host application in ARGB format.
 * @param loadingColor Button's loading spinner color specified by the host application in ARGB format.
 */
@Composable
fun ButtonContainer(
    backgroundColor: Long,
    contentColor: Long,
    borderColor: Long,
    loadingColor: Long,
    modifier: Modifier = Modifier,
    buttons: ImmutableList<CarouselButtonState> = persistentListOf(),
) {
    // Padding follows fillMaxWidth, so the insets sit inside the full width rather than narrowing
    // it. The top inset uses a larger spacing than the bottom. spacedBy adds gaps only between
    // buttons, never before the first or after the last. The caller's modifier is applied first.
    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .padding(
                    start = dimensionResource(id = R.dimen.zuia_horizontal_spacing_medium),
                    top = dimensionResource(id = R.dimen.zuia_spacing_large),
                    end = dimensionResource(id = R.dimen.zuia_horizontal_spacing_medium),
                    bottom = dimensionResource(id = R.dimen.zuia_spacing_small),
                ),
        verticalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.zuia_spacing_xsmall)),
        horizontalAlignment = Alignment.Start,
    ) {
        // Every button shares the same four colours, and only the text, click handler, enabled
        // flag and loading flag vary per button. An empty list leaves just the padded, empty
        // column.
        buttons.forEach { state ->
            actionButton(
                text = state.text,
                backgroundColor = backgroundColor,
                contentColor = contentColor,
                borderColor = borderColor,
                loadingColor = loadingColor,
                onClick = state.onClick,
                isEnabled = state.isEnabled,
                isLoading = state.isLoading,
            )
        }
    }
}
