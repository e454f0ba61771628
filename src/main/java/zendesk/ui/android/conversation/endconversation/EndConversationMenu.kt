/*
 * Draws a confirmation panel for ending a conversation. The panel has a background with rounded
 * top corners, a close button aligned to the end edge, and a lazy column holding a title, a
 * subtitle and an action button. The menu keeps no state of its own. Colours, the loading flag,
 * the animation direction and both click callbacks come from the caller, and the panel only draws
 * from them. When isLoading is true, the action button's label is replaced by a tinted animated
 * vector, and atEnd sets which end of that animation it plays toward.
 */
package zendesk.ui.android.conversation.endconversation

import androidx.compose.animation.graphics.res.animatedVectorResource
import androidx.compose.animation.graphics.res.rememberAnimatedVectorPainter
import androidx.compose.animation.graphics.vector.AnimatedImageVector
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import zendesk.ui.android.R
import zendesk.ui.android.compose.utils.focusBorder

/**
 * Draws the close button inside a focusBorder wrapper, so the wrapper draws a border in
 * closeButtonColor around the icon. The caller's modifier only positions the wrapper; the inner
 * IconButton builds its own modifier.
 */
@Composable
private fun CloseButton(
    closeButtonColor: Color,
    onClick: () -> Unit,
    iconSize: Dp,
    modifier: Modifier = Modifier
) {
    val borderStrokeWidth = dimensionResource(id = R.dimen.zuia_end_conversation_menu_border_width)
    // The border's corner radius reuses the close button size dimension rather than a dedicated
    // corner-radius dimension.
    val cornerRadius = dimensionResource(id = R.dimen.zuia_end_conversation_menu_close_button_size)
    // remember keeps one interaction source across recompositions. The same instance goes to
    // focusBorder and to the clickable below, so both share the button's interactions.
    val interactionSource = remember { MutableInteractionSource() }

    // fillMaxWidth followed by wrapContentWidth(Alignment.End) makes the wrapper span the row and
    // then pushes its content to the end edge, inside the small horizontal padding.
    val focusBorderModifier = modifier
        .fillMaxWidth()
        .padding(horizontal = dimensionResource(R.dimen.zuia_horizontal_spacing_small))
        .wrapContentWidth(Alignment.End)
    // This gap sits between the icon and the drawn focus border.
    val focusBorderPadding
            = PaddingValues(dimensionResource(id = R.dimen.zuia_end_conversation_close_button_focus_border_padding))

    focusBorder(
        color = closeButtonColor,
        borderStrokeWidth = borderStrokeWidth,
        cornerRadius = cornerRadius,
        interactionSource = interactionSource,
        modifier = focusBorderModifier,
        focusBorderPadding = focusBorderPadding
    ) {
        // With indication set to null on the clickable, the shared interaction source drives no
        // default indication there.
        IconButton(
            onClick = onClick,
            modifier = Modifier
                .clickable(
                    interactionSource = interactionSource,
                    indication = null, // We will draw our own indication with the focus border
                    onClick = onClick
                )
                .testTag("ZUIEndConversationMenuCloseButtonTag"),
            content = {
                Icon(
                    painter = painterResource(R.drawable.zuia_ic_cancel),
                    contentDescription = stringResource(id = R.string.zuia_end_conversation_close_button_content_description),
                    modifier = Modifier
                        .size(iconSize)
                        .testTag("ZUIEndConversationMenuCloseIconTag"),
                    tint = closeButtonColor
                )
            })
    }
}

/**
 * Full-width action button whose content depends on isLoading. It shows either the animated
 * loading vector or the text label, never both.
 */
@Composable
internal fun EndConversationButton(
    contentColor: Color,
    containerColor: Color,
    vector: AnimatedImageVector,
    isLoading: Boolean,
    atEnd: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Button(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .testTag("ZUIEndConversationMenuButtonTag")
            .padding(
                horizontal = dimensionResource(R.dimen.zuia_end_conversation_horizontal_spacing_medium)
            ),
        colors = ButtonDefaults.buttonColors(
            containerColor = containerColor,
            contentColor = contentColor
        )
    ) {
        // While loading, the label is hidden. So the button's content size while loading comes
        // from the animation size dimension instead of the text.
        if (isLoading) {
            // rememberAnimatedVectorPainter animates toward the vector's end state when atEnd is
            // true and back when it is false, so the caller drives playback by flipping atEnd. The
            // tint keeps the animation in the same colour as the label.
            Image(
                painter = rememberAnimatedVectorPainter(animatedImageVector = vector, atEnd = atEnd),
                contentDescription = stringResource(R.string.zuia_accessibility_loading_label),
                modifier = Modifier
                    .size(dimensionResource(R.dimen.zuia_end_conversation_menu_end_conversation_loading_animation_size)),
                colorFilter = ColorFilter.tint(color = contentColor)
            )
        } else {
            // Each text dimension is read as a dp resource and its raw value is reused as sp. For
            // example, a 16dp size becomes 16.sp, so the text follows the user's font scale.
            Text(
                text = stringResource(id = R.string.zuia_end_conversation_button_label),
                color = contentColor,
                textAlign = TextAlign.Center,
                style = TextStyle.Default.copy(
                    fontSize = (dimensionResource(R.dimen.zuia_end_conversation_menu_text_size).value.sp),
                    fontWeight = FontWeight.W400,
                    letterSpacing = (dimensionResource(R.dimen.zuia_end_conversation_menu_text_letter_spacing).value.sp),
                    lineHeight = (dimensionResource(R.dimen.zuia_end_conversation_menu_text_line_height).value.sp)
                )
            )
        }
    }
}

/**
 * Builds the whole panel from caller-supplied colours and state. onCloseButtonClick is wired to
 * the close button and onButtonClick to the action button.
 */
@Composable
internal fun EndConversationMenu(
    textColor: Color,
    closeButtonColor: Color,
    backgroundColor: Color,
    buttonContentColor: Color,
    buttonContainerColor: Color,
    isLoading: Boolean,
    atEnd: Boolean,
    onCloseButtonClick: () -> Unit,
    onButtonClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The close icon grows with the user's font scale
    val iconSize: Dp = dimensionResource(R.dimen.zuia_end_conversation_menu_close_button_icon_size) *
            (LocalConfiguration.current.fontScale)
    // The vector is loaded here and handed to the button, but the button draws it only while
    // isLoading is true.
    val vector = AnimatedImageVector.animatedVectorResource(id = R.drawable.zuia_animation_loading_juggle)
    // Only the top corners use this radius; the bottom corners of the background stay square.
    val cornerRadius = dimensionResource(id = R.dimen.zuia_end_conversation_menu_corner_radius)

    // The background is applied before padding, so it also fills the large top and extra-large
    // bottom padding.
    Column(
        modifier = modifier
            .background(backgroundColor, shape = RoundedCornerShape(topStart = cornerRadius, topEnd = cornerRadius))
            .padding(
                top = dimensionResource(id = R.dimen.zuia_vertical_spacing_large),
                bottom = dimensionResource(id = R.dimen.zuia_vertical_spacing_xxxlarge)
            )
            .testTag("ZUIEndConversationMenuTag"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The close button sits above the lazy column, so it is not part of the list's item
        // spacing.
        CloseButton(closeButtonColor, onCloseButtonClick, iconSize)

        // spacedBy inserts the extra-large vertical gap between each pair of the three items, and
        // every item is centred horizontally.
        LazyColumn(
            verticalArrangement = Arrangement.spacedBy(
                dimensionResource(id = R.dimen.zuia_vertical_spacing_xlarge)
            ),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The title comes first so it is read before the explanatory subtitle and the button.
            item { EndConversationMenuTitle(textColor = textColor) }
            item { EndConversationMenuSubtitle(textColor = textColor) }
            item {
                EndConversationButton(
                    contentColor = buttonContentColor,
                    containerColor = buttonContainerColor,
                    vector = vector,
                    isLoading = isLoading,
                    atEnd = atEnd,
                    onClick = onButtonClick
                )
            }
        }
    }
}

/**
 * Shows the confirmation message. It uses the same body text style as the button label and the
 * same medium horizontal padding as the button, so the subtitle lines up with the button's edges.
 */
@Composable
private fun EndConversationMenuSubtitle(textColor: Color, modifier: Modifier = Modifier) {
    Text(
        text = stringResource(id = R.string.zuia_end_conversation_confirmation_message),
        modifier = modifier
            .padding(
                horizontal = dimensionResource(R.dimen.zuia_end_conversation_horizontal_spacing_medium)
            )
            .testTag("ZUIEndConversationMenuSubtitleTag"),
        color = textColor,
        textAlign = TextAlign.Center,
        style = TextStyle.Default.copy(
            fontSize = (dimensionResource(R.dimen.zuia_end_conversation_menu_text_size).value.sp),
            fontWeight = FontWeight.W400,
            letterSpacing = (dimensionResource(R.dimen.zuia_end_conversation_menu_text_letter_spacing).value.sp),
            lineHeight = (dimensionResource(R.dimen.zuia_end_conversation_menu_text_line_height).value.sp)
        )
    )
}

/**
 * The title reuses the button label string with a heavier W600 weight and title-specific sizes.
 * focusable lets focus land on the text, and heading() marks it as a heading in the semantics
 * tree. The padding is applied last, so the vertical spacing falls inside the focusable, tagged
 * bounds.
 */
@Composable
private fun EndConversationMenuTitle(textColor: Color, modifier: Modifier = Modifier) {
    Text(
        text = stringResource(id = R.string.zuia_end_conversation_button_label),
        modifier = modifier
            .focusable()
            .semantics { heading() }
            .testTag("ZUIEndConversationMenuTitleTag")
            .padding(
                vertical = dimensionResource(R.dimen.zuia_vertical_spacing_large)
            ),
        color = textColor,
        textAlign = TextAlign.Center,
        style = TextStyle.Default.copy(
            fontSize = (dimensionResource(R.dimen.zuia_end_conversation_menu_title_text_size).value.sp),
            fontWeight = FontWeight.W600,
            letterSpacing = (dimensionResource(R.dimen.zuia_end_conversation_menu_title_letter_spacing).value.sp),
            lineHeight = (dimensionResource(R.dimen.zuia_end_conversation_menu_title_line_height).value.sp)
        )
    )
}
