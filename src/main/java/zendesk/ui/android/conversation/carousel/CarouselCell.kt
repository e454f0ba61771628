/*
 * Draws a carousel card as a Compose column. From top to bottom it holds an optional top slot, a
 * bold title, an optional regular-weight description, a spacer and an optional bottom slot. The
 * whole column is clipped to one shape and outlined with a translucent border in that same shape.
 * The title and description both use the title color. When bottom content exists, the spacer takes
 * up the column's spare height so that content sits at the bottom edge; without it, the spacer
 * only keeps a minimum gap.
 */
package zendesk.ui.android.conversation.carousel

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import zendesk.ui.android.R
import zendesk.ui.android.compose.utils.floatResource

@Composable
internal fun CarouselCell(
    title: String,
    titleColor: Color,
    backgroundColor: Color,
    borderColor: Color,
    modifier: Modifier = Modifier,
    description: String? = null,
    shape: Shape = RoundedCornerShape(dimensionResource(R.dimen.zuia_carousel_cell_radius)),
    topContent: (@Composable () -> Unit)? = null,
    bottomContent: (@Composable () -> Unit)? = null,
) {
    // This alpha replaces the alpha of the border color passed in, so every cell's border has the
    // same translucency whatever color the caller gives.
    val borderAlpha = floatResource(id = R.dimen.zuia_carousel_border_alpha)
    // Clipping comes before background so the fill follows the rounded corners. The border is then
    // drawn with the same shape so it traces the clipped edge.
    Column(
        modifier =
            modifier
                .clip(shape = shape)
                .background(backgroundColor)
                .fillMaxWidth()
                .border(
                    width = dimensionResource(R.dimen.zuia_carousel_cell_border_width),
                    color = borderColor.copy(alpha = borderAlpha),
                    shape = shape,
                ).testTag(CarouselCellTestTags.CAROUSEL_CELL),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The top slot sits above the title, with no padding added here.
        topContent?.invoke()
        Title(title = title, color = titleColor)
        // A null or empty description adds no Text at all, so its top padding is skipped as well.
        if (!description.isNullOrEmpty()) {
            Description(description = description, color = titleColor)
        }
        // Modifier.weight is only available inside the column's scope, so it is built here.
        // spacerSize applies it only when there is bottom content.
        Spacer(modifier = Modifier.spacerSize(bottomContent = bottomContent, modifier = Modifier.weight(1f)))
        bottomContent?.invoke()
    }
}

/**
 * Shows up to four lines at weight W400 and ends with an ellipsis. Its top padding is smaller than
 * the title's.
 */
@Composable
private fun Description(
    description: String,
    color: Color,
    modifier: Modifier = Modifier,
) {
    Text(
        modifier =
            modifier
                .fillMaxWidth()
                .padding(
                    start = dimensionResource(R.dimen.zuia_horizontal_spacing_medium),
                    top = dimensionResource(R.dimen.zuia_vertical_spacing_medium),
                    end = dimensionResource(R.dimen.zuia_horizontal_spacing_medium),
                ).testTag(CarouselCellTestTags.CAROUSEL_CELL_DESCRIPTION),
        text = description,
        color = color,
        overflow = TextOverflow.Ellipsis,
        maxLines = 4,
        style =
            TextStyle.Default.copy(
                fontSize = dimensionResource(R.dimen.zuia_carousel_cell_description_text_size).value.sp,
                fontWeight = FontWeight.W400,
                letterSpacing = dimensionResource(R.dimen.zuia_carousel_cell_description_letter_spacing).value.sp,
                lineHeight = dimensionResource(R.dimen.zuia_carousel_cell_description_line_height).value.sp,
            ),
    )
}

/**
 * Shows up to four lines at weight W700 with an ellipsis. It has the larger xlarge top spacing,
 * which also separates it from the top slot.
 */
@Composable
private fun Title(
    title: String,
    color: Color,
    modifier: Modifier = Modifier,
) {
    Text(
        modifier =
            modifier
                .fillMaxWidth()
                .padding(
                    start = dimensionResource(R.dimen.zuia_horizontal_spacing_medium),
                    top = dimensionResource(R.dimen.zuia_vertical_spacing_xlarge),
                    end = dimensionResource(R.dimen.zuia_horizontal_spacing_medium),
                ).testTag(CarouselCellTestTags.CAROUSEL_CELL_TITLE),
        text = title,
        color = color,
        overflow = TextOverflow.Ellipsis,
        maxLines = 4,
        style =
            TextStyle.Default.copy(
                fontSize = dimensionResource(R.dimen.zuia_carousel_cell_title_text_size).value.sp,
                fontWeight = FontWeight.W700,
                letterSpacing = dimensionResource(R.dimen.zuia_carousel_cell_title_letter_spacing).value.sp,
                lineHeight = dimensionResource(R.dimen.zuia_carousel_cell_title_line_height).value.sp,
            ),
    )
}

/**
 * This extends the receiver's chain, making the element span the full width at the fixed carousel
 * image height.
 */
@Composable
internal fun Modifier.carouselImageModifier(): Modifier =
    fillMaxWidth()
        .height(dimensionResource(id = R.dimen.zuia_carousel_image_height))

// With bottom content the given modifier is applied, otherwise only a minimum height is kept.
@Composable
private fun Modifier.spacerSize(
    bottomContent: (@Composable () -> Unit)?,
    modifier: Modifier = Modifier,
) =
    if (bottomContent != null) {
        // The weighted modifier is appended to the receiver chain rather than replacing it.
        then(modifier)
    } else {
        // The minimum height reuses the xlarge vertical spacing, so the gap at the bottom matches
        // the space above the title.
        defaultMinSize(minHeight = dimensionResource(R.dimen.zuia_vertical_spacing_xlarge))
    }
