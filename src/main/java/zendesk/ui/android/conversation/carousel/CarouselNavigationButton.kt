/*
 * Draws a circular floating action button that holds a single icon. The caller passes in the
 * colors, the icon, its accessibility text, its test tag and the click action. Padding, sizes and
 * elevation all come from dimension resources, so every button drawn here has the same shape.
 */
package zendesk.ui.android.conversation.carousel

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.zIndex
import zendesk.ui.android.R

@Composable
fun CarouselNavigationButton(
    containerColor: Color,
    contentColor: Color,
    imageVector: ImageVector,
    iconContentDescription: String,
    iconTestTag: String,
    onButtonClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // zIndex(1f) lifts the button above siblings that keep the default zero. Padding comes before
    // size, so the size resource sets the visible circle and the padding adds space outside it.
    FloatingActionButton(
        onClick = onButtonClick,
        modifier = modifier
            .zIndex(1f)
            .padding(dimensionResource(id = R.dimen.zuia_horizontal_spacing_xsmall))
            .size(dimensionResource(id = R.dimen.zuia_carousel_next_prev_size)),
        shape = CircleShape,
        containerColor = containerColor,
        contentColor = contentColor,
        elevation = FloatingActionButtonDefaults.elevation(
            defaultElevation = dimensionResource(id = R.dimen.zuia_carousel_next_prev_elevation),
        ),
    ) {
        // The test tag goes on the icon, not on the button, so tests find the icon node.
        Icon(
            modifier = Modifier
                .testTag(iconTestTag)
                .size(size = dimensionResource(id = R.dimen.zuia_carousel_next_prev_icon_size)),
            imageVector = imageVector,
            contentDescription = iconContentDescription,
        )
    }
}
