/*
 * Renders the footer of a paged list: a centered spinner while status is LOADING, a tappable retry
 * row with text and icon when it is FAILED, and nothing at all for NONE. LoadMore picks the branch
 * from the status and hands the colors and click callback to the private LoadMoreError row. The
 * caller owns the retry logic and any change of status. Three previews draw the loading, failed
 * and long-text failed cases inside ZendeskTheme.
 */
package zendesk.ui.compose.android.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import zendesk.ui.compose.android.R
import zendesk.ui.compose.android.common.model.LoadMoreStatus
import zendesk.ui.compose.android.theme.ZendeskTheme
import zendesk.ui.compose.android.theme.textFontSize
import zendesk.ui.compose.android.theme.textLineHeight
import zendesk.ui.compose.android.theme.textWeight
import zendesk.ui.compose.android.utils.PreviewThemes
import zendesk.ui.compose.android.utils.fontStyle

/**
 * The composable is stateless: nothing here changes status, so after a tap the retry row stays
 * until the caller passes a new status. The default indicatorSize is read from a dimension
 * resource when the call is composed.
 */
@Composable
internal fun LoadMore(
    failedRetryText: String,
    status: LoadMoreStatus,
    progressColor: Color,
    textColor: Color,
    iconColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    indicatorSize: Dp = dimensionResource(id = R.dimen.zuic_load_more_indicator_size),
) {
    with(status) {
        // For NONE no Box is emitted, so the modifier and any padding or size it carries take no
        // space in the layout.
        if (this != LoadMoreStatus.NONE) {
            Box(
                modifier = modifier
                    .fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                // this@with names the status explicitly because inside Box's content lambda the
                // implicit receiver is the BoxScope, not the status.
                when (this@with) {
                    LoadMoreStatus.LOADING -> {
                        CircularProgressIndicator(
                            modifier = Modifier
                                .padding(
                                    horizontal = dimensionResource(id = R.dimen.zuic_spacing_large),
                                    vertical = dimensionResource(id = R.dimen.zuic_spacing_medium)
                                )
                                .size(indicatorSize),
                            color = progressColor
                        )
                    }

                    LoadMoreStatus.FAILED -> {
                        LoadMoreError(
                            text = failedRetryText,
                            textColor = textColor,
                            iconColor = iconColor,
                            onClick = onClick,
                        )
                    }

                    // This branch cannot be reached after the outer check; it is kept so the when
                    // stays exhaustive over the status values.
                    LoadMoreStatus.NONE -> {
                    }
                }
            }
        }
    }
}

@Composable
private fun LoadMoreError(
    text: String,
    textColor: Color,
    iconColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // clickable comes before padding, so the whole full-width, padded row is the touch target, not
    // just the text and icon.
    Row(
        modifier = modifier
            .clickable { onClick() }
            .fillMaxWidth()
            .padding(
                horizontal = dimensionResource(id = R.dimen.zuic_spacing_large),
                vertical = dimensionResource(id = R.dimen.zuic_spacing_medium)
            ),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With fill = false the text may be narrower than its weighted share but never wider, so a
        // long retry message wraps rather than pushing the icon out of the row.
        Text(
            text = text,
            modifier = Modifier.weight(
                weight = textWeight(),
                fill = false
            ),
            color = textColor,
            fontSize = textFontSize(),
            textAlign = TextAlign.Center,
            lineHeight = textLineHeight(),
            style = fontStyle(LocalTextStyle.current)
        )

        // This is a fixed gap between text and icon; the Row's Center arrangement then centers
        // text, gap and icon as one group.
        Spacer(modifier = Modifier.size(dimensionResource(id = R.dimen.zuic_spacing_x_small)))

        // The icon carries the accessibility label, so screen readers announce a refresh action
        // along with the text.
        Icon(
            painter = painterResource(id = R.drawable.zuic_tap_to_refresh_icon),
            contentDescription = stringResource(id = R.string.zuia_connection_refresh_button_accessibility_label),
            modifier = Modifier
                .size(dimensionResource(id = R.dimen.zuic_load_more_icon_size)),
            tint = iconColor
        )
    }
}

/**
 * Each preview takes the loading-spinner colors from themeAttributes and passes a no-op onClick,
 * so tapping in the preview does nothing.
 */
@PreviewThemes
@Composable
internal fun PreviewLoadMoreLoading() {
    ZendeskTheme {
        with(themeAttributes) {
            LoadMore(
                failedRetryText = ExampleTexts.loadMoreFailedRetry,
                status = LoadMoreStatus.LOADING,
                progressColor = loadingSpinnerColor,
                textColor = loadingSpinnerTextColor,
                iconColor = loadingSpinnerIconColor,
                onClick = { },
            )
        }
    }
}

@PreviewThemes
@Composable
internal fun PreviewLoadMoreFailed() {
    ZendeskTheme {
        with(themeAttributes) {
            LoadMore(
                failedRetryText = ExampleTexts.loadMoreFailedRetry,
                status = LoadMoreStatus.FAILED,
                progressColor = loadingSpinnerColor,
                textColor = loadingSpinnerTextColor,
                iconColor = loadingSpinnerIconColor,
                onClick = { },
            )
        }
    }
}

/**
 * The long example text checks that the weighted, non-filling Text wraps and keeps the icon
 * visible.
 */
@PreviewThemes
@Composable
internal fun PreviewLoadMoreFailedLongText() {
    ZendeskTheme {
        with(themeAttributes) {
            LoadMore(
                failedRetryText = ExampleTexts.loadMoreFailedRetryLong,
                status = LoadMoreStatus.FAILED,
                progressColor = loadingSpinnerColor,
                textColor = loadingSpinnerTextColor,
                iconColor = loadingSpinnerIconColor,
                onClick = { },
            )
        }
    }
}
