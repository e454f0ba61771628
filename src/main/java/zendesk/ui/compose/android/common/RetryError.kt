/*
 * Shows a full-size, centered error message with a tappable retry row beneath it. Callers supply
 * both strings, three colors and the click callback. RetryError lays out the message and hands the
 * button values on to the private RetryErrorButton, which calls the callback when any part of its
 * row is tapped. Spacing, sizes and line limits come from Android resources, and font metrics come
 * from theme helpers. Two previews render it inside ZendeskTheme, with short texts and with long
 * texts.
 */
package zendesk.ui.compose.android.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.integerResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import zendesk.ui.compose.android.R
import zendesk.ui.compose.android.theme.ZendeskTheme
import zendesk.ui.compose.android.theme.buttonFontSize
import zendesk.ui.compose.android.theme.buttonLineHeight
import zendesk.ui.compose.android.theme.buttonTextWeight
import zendesk.ui.compose.android.theme.errorTextFontSize
import zendesk.ui.compose.android.theme.errorTextLineHeight
import zendesk.ui.compose.android.utils.PreviewThemes
import zendesk.ui.compose.android.utils.withFont

@PreviewThemes
@Composable
private fun PreviewRetryError() = ZendeskTheme {
    // Short texts show the usual layout, with the label and icon side by side.
    RetryError(
        modifier = Modifier,
        retryErrorText = "Something went wrong",
        retryButtonText = "Tap to retry",
        retryErrorTextColor = MaterialTheme.colorScheme.onSurface,
        buttonTextColor = MaterialTheme.colorScheme.primary,
        iconColor = MaterialTheme.colorScheme.primary,
        onRetryButtonClick = { },
    )
}

@PreviewThemes
@Composable
private fun PreviewRetryErrorLongTexts() = ZendeskTheme {
    // Long texts check how the message and label wrap or get cut off, and that the icon stays in
    // view.
    RetryError(
        modifier = Modifier,
        retryErrorText = "Something went wrong with the help center component, please try again later.",
        retryButtonText = "Tap to fix the help center component",
        retryErrorTextColor = MaterialTheme.colorScheme.onSurface,
        buttonTextColor = MaterialTheme.colorScheme.primary,
        iconColor = MaterialTheme.colorScheme.primary,
        onRetryButtonClick = { },
    )
}

/**
 * Fills all the space it is given and centers its children on both axes, so the message sits in
 * the middle of the screen or container.
 */
@Composable
internal fun RetryError(
    retryErrorText: String,
    retryButtonText: String,
    retryErrorTextColor: Color,
    buttonTextColor: Color,
    iconColor: Color,
    onRetryButtonClick: () -> Unit,
    modifier: Modifier = Modifier
) = Column(
    modifier = modifier
        .fillMaxSize()
        .padding(
            horizontal = dimensionResource(id = R.dimen.zuic_spacing_large)
        ),
    horizontalAlignment = Alignment.CenterHorizontally,
    verticalArrangement = Arrangement.Center
) {
    // Lines past the resource-defined maximum are not drawn.
    Text(
        text = retryErrorText,
        color = retryErrorTextColor,
        fontSize = errorTextFontSize(),
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        lineHeight = errorTextLineHeight(),
        maxLines = integerResource(id = R.integer.zuic_retry_error_text_maximum_line),
        style = LocalTextStyle.current.withFont()
    )
    // Placed directly under the message with no spacer between them.
    RetryErrorButton(
        text = retryButtonText,
        textColor = buttonTextColor,
        iconColor = iconColor,
        onClick = onRetryButtonClick
    )
}

/**
 * The clickable modifier wraps the whole row, so the label, the gap and the icon all trigger
 * onClick.
 */
@Composable
private fun RetryErrorButton(
    text: String,
    textColor: Color,
    iconColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) = Row(
    modifier = modifier.clickable { onClick() },
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.Start
) {
    // A Row measures weighted children after unweighted ones, so the spacer and icon keep their
    // size and the label wraps within what is left. fill = false lets a short label stay narrower
    // than its share.
    Text(
        text = text,
        modifier = Modifier.weight(weight = buttonTextWeight(), fill = false),
        color = textColor,
        fontSize = buttonFontSize(),
        textAlign = TextAlign.Center,
        lineHeight = buttonLineHeight(),
        style = LocalTextStyle.current.withFont()
    )
    Spacer(modifier = Modifier.size(dimensionResource(R.dimen.zuic_spacing_x_small)))
    // The null description makes the icon decorative, and the label text carries the meaning.
    Icon(
        painter = painterResource(id = R.drawable.zuic_tap_to_refresh_icon),
        contentDescription = null,
        modifier = Modifier.size(dimensionResource(R.dimen.zuic_load_more_icon_size)),
        tint = iconColor
    )
}
