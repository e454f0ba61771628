/*
 * Renders a chat message composer row with an optional attachment button, a bordered multi-line
 * text field, and a send button that animates in and out inside the field's border.
 * MessageComposer owns the editable TextFieldValue in saveable state and forwards each edit's text
 * to onTextChange. It overwrites the field from composerText only when shouldSyncText is true.
 * ComposerContainer pads the row and groups it for accessibility, and ComposerTextField inside it
 * hosts the placeholder and the trailing SendButton. Both buttons go through ButtonFocusBorder,
 * which gives focusBorder and the clickable icon button one shared interaction source.
 */
package zendesk.ui.android.conversation.composer

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.Hyphens
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.sp

import zendesk.ui.android.R
import zendesk.ui.android.compose.utils.adjusted
import zendesk.ui.android.compose.utils.floatResource
import zendesk.ui.android.compose.utils.focusBorder

/**
 * UI tests find the placeholder, field, buttons and icons by these testTag strings, so renaming a
 * value breaks any test that looks it up by the old string.
 */
private const val TEXT_FIELD_PLACEHOLDER_TEXT_TEST_TAG = "ZUIComposerFieldPlaceholderTextTestTag"
private const val TEXT_FIELD_TEST_TAG = "ZUIComposerFieldTestTag"
private const val ATTACHMENT_BUTTON_TEST_TAG = "ZUIAttachmentButtonTestTag"
private const val ATTACHMENT_ICON_TEST_TAG = "ZUIAttachmentIconTestTag"
private const val SEND_BUTTON_TEST_TAG = "ZUISendButtonTestTag"
private const val SEND_ICON_TEST_TAG = "ZUISendIconTestTag"

/**
 * composerText seeds the field on first composition and decides whether the send button is
 * visible. textLengthLimit must not be negative, because it is passed to Kotlin's take, which
 * throws for negative counts. The default Integer.MAX_VALUE leaves input effectively uncapped.
 */
@Composable
internal fun MessageComposer(
    composerText: String,
    onTextChange: (String) -> Unit,
    isAttachmentButtonVisible: Boolean,
    sendButtonColor: Color,
    attachButtonColor: Color,
    textFieldBorderColor: Color,
    backgroundColor: Color,
    textColor: Color,
    cursorColor: Color,
    focusBorderColor: Color,
    onAttachmentButtonClick: () -> Unit,
    onSendButtonClick: (String) -> Unit,
    onFocusChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    shouldSyncText: Boolean = false,
    textLengthLimit: Int = Integer.MAX_VALUE,
) {
    val sendIconContentDescription: String = stringResource(R.string.zuia_send_button_accessibility_label)
    val attachIconContentDescription: String = stringResource(R.string.zuia_label_add_attachments)
    val placeholderText: String = stringResource(R.string.zuia_hint_type_message)
    // Only the start padding depends on whether the attachment button is shown; the other three
    // sides come from fixed resources.
    val layoutPaddingStart: Dp = if (isAttachmentButtonVisible) {
        dimensionResource(R.dimen.zuia_message_composer_layout_padding_start_with_attachment)
    } else {
        dimensionResource(R.dimen.zuia_message_composer_layout_padding_horizontal)
    }
    val layoutPaddingTop: Dp = dimensionResource(R.dimen.zuia_message_composer_layout_padding_vertical)
    val layoutPaddingEnd: Dp = dimensionResource(R.dimen.zuia_message_composer_layout_padding_horizontal)
    val layoutPaddingBottom: Dp = dimensionResource(R.dimen.zuia_message_composer_layout_padding_vertical)

    // TextFieldValue.Saver keeps text, cursor and selection across recreation. composerText is
    // read here only when no saved value exists, so later composerText changes reach the field
    // only through the effect below.
    val textFieldValueState: MutableState<TextFieldValue> = rememberSaveable(stateSaver = TextFieldValue.Saver) {
        mutableStateOf(TextFieldValue(composerText))
    }

    // Replaces the field content with the given text when syncing is enabled
    LaunchedEffect(key1 = composerText) {
        // Keying on composerText reruns this only when the caller's text changes. The equality
        // check leaves the cursor alone when the caller echoes back what the user typed: the user
        // types "hi", the caller passes "hi" back, and the field is untouched.
        if (shouldSyncText && textFieldValueState.value.text != composerText) {
            // Text that differs from the field replaces it, with the cursor placed at the end.
            textFieldValueState.value = TextFieldValue(composerText, TextRange(composerText.length))
        }
    }

    // PaddingValues takes start, top, end and bottom in that order, so start and end follow the
    // layout direction rather than fixed left and right.
    val layoutPadding = PaddingValues(layoutPaddingStart, layoutPaddingTop, layoutPaddingEnd, layoutPaddingBottom)
    // Children are placed in order: the optional attachment button, then the text field, which
    // fills the remaining width and carries the send button as trailing content.
    ComposerContainer(
        backgroundColor = backgroundColor,
        contentPadding = layoutPadding,
        modifier = modifier,
    ) {
        // When hidden, the attachment button leaves the composition entirely instead of reserving
        // space.
        if (isAttachmentButtonVisible) {
            AttachmentButton(
                vector = ImageVector.vectorResource(R.drawable.zuia_ic_attach),
                focusColor = focusBorderColor,
                iconTint = attachButtonColor,
                contentDescription = attachIconContentDescription,
                onClick = onAttachmentButtonClick,
            )
        }
        // Edits store the new value, then pass its text to onTextChange, while onCursorMove
        // changes only the selection and reports nothing. The send button shows only while
        // composerText has non-whitespace characters. A click trims the field's own text, clears
        // the field, then calls onSendButtonClick, so "  hi \n" is sent as "hi". The clear writes
        // state directly, so the emptied text reaches the caller only through onSendButtonClick
        // and not through onTextChange.
        ComposerTextField(
            value = textFieldValueState.value,
            cursorColor = cursorColor,
            borderColor = textFieldBorderColor,
            onValueChange = { newTextValue: TextFieldValue ->
                textFieldValueState.value = newTextValue
                onTextChange(newTextValue.text)
            },
            onFocusChange = onFocusChange,
            onCursorMove = { newCursorPos: Int ->
                textFieldValueState.value = textFieldValueState.value.copy(selection = TextRange(newCursorPos))
            },
            maxLength = textLengthLimit,
            textColor = textColor,
            placeholder = {
                ComposerPlaceholder(
                    text = stringResource(R.string.zuia_hint_type_message),
                    color = textColor.copy(alpha = floatResource(R.dimen.zuia_message_composer_text_field_placeholder_text_alpha)),
                    contentDescription = placeholderText
                )
            },
            trailingContent = {
                SendButton(
                    vector = ImageVector.vectorResource(R.drawable.zuia_ic_send),
                    focusColor = focusBorderColor,
                    iconTint = sendButtonColor,
                    contentDescription = sendIconContentDescription,
                    visible = composerText.isNotBlank(),
                    onClick = {
                        val newText: String = textFieldValueState.value.text.trim()
                        textFieldValueState.value = TextFieldValue("")
                        onSendButtonClick(newText)
                    }
                )
            }
        )
    }
}

/**
 * The background is applied before the padding, so its color fills the padded area. Bottom
 * alignment keeps the buttons level with the last line as the text field grows taller.
 */
@Composable
private fun ComposerContainer(
    backgroundColor: Color,
    contentPadding: PaddingValues,
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = dimensionResource(R.dimen.zuia_message_composer_layout_height))
            .background(backgroundColor)
            .padding(contentPadding)
            .semantics(
                mergeDescendants = false
            ) {
                // Treating the row as a traversal group makes accessibility services visit its
                // children together; mergeDescendants false keeps each child a separate focus
                // target.
                isTraversalGroup = true
            },
        verticalAlignment = Alignment.Bottom,
        horizontalArrangement = Arrangement.Start,
        content = content
    )
}

/**
 * One rounded border encloses both the text field and its trailing content, which puts the send
 * button inside the field's outline. Input is cut to maxLength before onValueChange runs: with
 * maxLength 5, pasting "hello world" yields "hello".
 */
@Composable
private fun ComposerTextField(
    value: TextFieldValue,
    cursorColor: Color,
    borderColor: Color,
    onValueChange: (TextFieldValue) -> Unit,
    onFocusChange: (Boolean) -> Unit,
    onCursorMove: (Int) -> Unit,
    modifier: Modifier = Modifier,
    maxLength: Int = Integer.MAX_VALUE,
    textColor: Color = Color.Unspecified,
    placeholder: @Composable () -> Unit = {},
    trailingContent: @Composable () -> Unit,
) {
    val cornerRadiusDp: Dp = dimensionResource(R.dimen.zuia_message_composer_radius)
    val textFieldShape: Shape = RoundedCornerShape(cornerRadiusDp)

    // Both locals are read during composition because the onPreviewKeyEvent lambda runs outside
    // it. That lambda captures value from the current composition, and the Boolean from
    // handlePreviewKeyEvent decides whether the key event is consumed before the text field
    // receives it.
    val focusManager: FocusManager = LocalFocusManager.current
    val layoutDirection: LayoutDirection = LocalLayoutDirection.current

    Row(
        modifier = modifier
            .fillMaxWidth()
            .border(
                width = dimensionResource(R.dimen.zuia_message_composer_border_width),
                color = borderColor,
                shape = textFieldShape
            ),
        verticalAlignment = Alignment.Bottom,
        horizontalArrangement = Arrangement.Start,
        content = {
            val textFieldModifier: Modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .defaultMinSize(minHeight = dimensionResource(R.dimen.zuia_message_composer_text_field_size))
                .onFocusChanged {
                    // hasFocus is used rather than isFocused, so the callback also reports true
                    // while a child of this node holds focus.
                    onFocusChange(it.hasFocus)
                }
                .testTag(TEXT_FIELD_TEST_TAG)
                .onPreviewKeyEvent { keyEvent ->
                    handlePreviewKeyEvent(
                        keyEvent,
                        value,
                        focusManager,
                        layoutDirection,
                        onCursorMove
                    )
                }
            val textStyle = TextStyle(
                color = textColor,
                fontSize = dimensionResource(R.dimen.zuia_message_composer_text_font_size).value.sp,
                fontWeight = FontWeight.W400,
                letterSpacing = floatResource(R.dimen.zuia_message_composer_letter_spacing).sp,
                lineHeight = dimensionResource(R.dimen.zuia_message_composer_line_height).value.sp,
                hyphens = Hyphens.None,
            ).adjusted()
            BasicTextField(
                value = value,
                onValueChange = { input: TextFieldValue ->
                    onValueChange(input.copy(text = input.text.take(maxLength)))
                },
                modifier = textFieldModifier,
                textStyle = textStyle,
                keyboardOptions = ComposerAttributes.keyboardOptions,
                maxLines = composerMaxLinesCount(),
                cursorBrush = SolidColor(cursorColor),
                decorationBox = { innerAction ->
                    val textFieldContentModifier: Modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                    val startPaddingDp: Dp =
                        dimensionResource(R.dimen.zuia_message_composer_text_padding_start)
                    val endPaddingDp: Dp =
                        dimensionResource(R.dimen.zuia_message_composer_text_padding_end)
                    val bottomPaddingDp: Dp =
                        dimensionResource(R.dimen.zuia_message_composer_text_padding_vertical)
                    Box(
                        modifier = textFieldContentModifier.padding(
                            start = startPaddingDp,
                            top = bottomPaddingDp,
                            end = endPaddingDp,
                            bottom = bottomPaddingDp
                        ),
                        contentAlignment = Alignment.CenterStart,
                        content = {
                            if (value.text.isEmpty()) {
                                // The placeholder is composed before innerAction in the same Box,
                                // so the text field draws over it. It appears only while the
                                // field's own value is empty, regardless of composerText.
                                placeholder()
                            }
                            innerAction()
                        }
                    )
                }
            )
            trailingContent()
        }
    )
}

@Composable
private fun SendButton(
    vector: ImageVector,
    focusColor: Color,
    iconTint: Color,
    contentDescription: String,
    visible: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // LocalConfiguration supplies the layout direction as an Int, unlike the LayoutDirection enum
    // read in ComposerTextField, and the transition helpers take that Int.
    val layoutDirection: Int = LocalConfiguration.current.layoutDirection
    val buttonEnterTransition: EnterTransition = sendButtonEnterTransition(layoutDirection)
    val buttonExitTransition: ExitTransition = sendButtonExitTransition(layoutDirection)
    val sendButtonSize: Dp = dimensionResource(R.dimen.zuia_message_composer_send_button_size)
    // requiredSize fixes the button's size regardless of the row's constraints. AnimatedVisibility
    // removes the content once its exit transition finishes.
    AnimatedVisibility(
        visible = visible,
        modifier = modifier
            .requiredSize(sendButtonSize)
            .clip(CircleShape)
            .background(Color.Transparent),
        enter = buttonEnterTransition,
        exit = buttonExitTransition,
        label = "SendingIconAnimatedVisibility"
    ) {
        ButtonFocusBorder(
            imageVector = vector,
            focusBorderColor = focusColor,
            iconTint = iconTint,
            contentDescription = contentDescription,
            onClick = onClick,
            buttonTestTag = SEND_BUTTON_TEST_TAG,
            iconTestTag = SEND_ICON_TEST_TAG
        )
    }
}

@Composable
private fun AttachmentButton(
    vector: ImageVector,
    focusColor: Color,
    iconTint: Color,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The attachment and send buttons differ only in their test tags and in the send button's
    // animated wrapper.
    ButtonFocusBorder(
        imageVector = vector,
        focusBorderColor = focusColor,
        iconTint = iconTint,
        contentDescription = contentDescription,
        onClick = onClick,
        modifier = modifier,
        buttonTestTag = ATTACHMENT_BUTTON_TEST_TAG,
        iconTestTag = ATTACHMENT_ICON_TEST_TAG
    )
}

@Composable
private fun ButtonFocusBorder(
    imageVector: ImageVector,
    focusBorderColor: Color,
    iconTint: Color,
    contentDescription: String,
    onClick: () -> Unit,
    buttonTestTag: String,
    iconTestTag: String,
    modifier: Modifier = Modifier,
) {
    // One remembered interaction source is passed to both focusBorder and the clickable, so both
    // observe the same focus and press interactions. Setting indication to null turns off the
    // clickable's own ripple.
    val interactionSource: MutableInteractionSource = remember { MutableInteractionSource() }
    val focusBorderWidth: Dp = dimensionResource(R.dimen.zuia_message_composer_focus_border_width)
    val focusIconSize: Dp = dimensionResource(R.dimen.zuia_message_composer_focus_icon_size)
    focusBorder(
        focusColor = focusBorderColor,
        focusedBorderThickness = focusBorderWidth,
        focusedIconSize = focusIconSize,
        interactionSource = interactionSource,
        modifier = modifier,
        content = {
            IconButton(
                onClick = onClick,
                modifier = Modifier
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = onClick,
                    )
                    .testTag(buttonTestTag)
            ) {
                // The icon has its own required size and test tag, separate from the button's, so
                // tests can target either one.
                Icon(
                    imageVector = imageVector,
                    contentDescription = contentDescription,
                    modifier = Modifier
                        .requiredSize(dimensionResource(R.dimen.zuia_message_composer_icon_size))
                        .testTag(iconTestTag),
                    tint = iconTint
                )
            }
        }
    )
}

@Composable
private fun ComposerPlaceholder(
    text: String,
    color: Color,
    contentDescription: String,
    modifier: Modifier = Modifier,
) {
    // Font size and line height match the field's text style, so the placeholder lines up with
    // typed text. The color stays Unspecified here because the color parameter of Text supplies
    // it, already dimmed by the alpha resource.
    val composeStyle: TextStyle = TextStyle(
        color = Color.Unspecified,
        fontSize = dimensionResource(R.dimen.zuia_message_composer_text_font_size).value.sp,
        lineHeight = dimensionResource(R.dimen.zuia_message_composer_line_height).value.sp
    ).adjusted()

    // Keyboard focus skips this text, and its semantics carry the hint as contentDescription. Long
    // hints stay on one line and end with an ellipsis.
    Text(
        text = text,
        modifier = modifier
            .focusable(enabled = false)
            .semantics(mergeDescendants = false) {
                this.contentDescription = contentDescription
            }
            .testTag(TEXT_FIELD_PLACEHOLDER_TEXT_TEST_TAG),
        color = color,
        overflow = TextOverflow.Ellipsis,
        softWrap = false,
        maxLines = 1,
        style = composeStyle
    )
}
