/*
 * Draws a fixed-size avatar image clipped to a shape, with an optional background colour behind
 * it. The URL and both placeholders go to the shared Image composable: defaultImage is shown when
 * loading fails and loadingImage while loading. The default shape and size come from dimension
 * resources.
 */
package zendesk.ui.android.conversation.avatar

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import zendesk.ui.android.R
import zendesk.ui.android.common.image.Image

@Composable
internal fun Avatar(
    url: String,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    @DrawableRes defaultImage: Int = R.drawable.zuia_avatar_default,
    @DrawableRes loadingImage: Int = R.drawable.zuia_skeleton_loader_inbound,
    backgroundColor: Color? = null,
    shape: Shape = RoundedCornerShape(dimensionResource(id = R.dimen.zuia_avatar_rounded_corner_size)),
    size: Dp = dimensionResource(id = R.dimen.zuia_avatar_image_size),
    showPlaceholder: Boolean = true
) {
    // A null backgroundColor adds no background at all, not a transparent one.
    val backgroundModifier =
        backgroundColor?.let {
            Modifier.background(backgroundColor)
        } ?: Modifier
    // Size comes before clip so the clip fits the final bounds. The background is applied after
    // the clip, so it fills only the clipped shape. The test tag lets UI tests find the avatar.
    val finalModifier = modifier
        .size(size)
        .clip(shape)
        .then(backgroundModifier)
        .testTag(AvatarTestTags.AVATAR_TEST_TAG)

    Image(
        url = url,
        modifier = finalModifier,
        contentDescription = contentDescription,
        showPlaceholder = showPlaceholder,
        placeholderError = defaultImage,
        placeholderLoading = loadingImage
    )
}
