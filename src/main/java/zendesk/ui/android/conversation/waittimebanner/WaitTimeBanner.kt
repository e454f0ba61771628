/*
 * Draws a rounded, bordered, focusable wait-time banner whose text depends on a
 * WaitTimeBannerType. WaitTimeBanner turns the type into up to two strings and two show flags.
 * Queued types get a wait-range sentence from queuedBannerText and a plural queue message. Cleared
 * draws nothing, and every other type shows two fixed strings. Each line that is shown alone, and
 * the primary line in the two-line layout, goes through WaitTimeText, which puts a clock icon in
 * front of the text as inline content.
 */
package zendesk.ui.android.conversation.waittimebanner

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import zendesk.ui.android.R
import zendesk.ui.android.compose.utils.floatResource

/**
 * Calls onFocusChange each time the banner's focus state changes. isHighlighted only switches
 * between the two border styles.
 */
@Composable
internal fun WaitTimeBanner(
    type: WaitTimeBannerType,
    iconColor: Color,
    dividerColor: Color,
    borderColor: Color,
    primaryTextColor: Color,
    secondaryTextColor: Color,
    backgroundColor: Color,
    isHighlighted: Boolean,
    onFocusChange: (isFocused: Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(dimensionResource(id = R.dimen.zuia_wait_time_banner_border_radius))

    // The when result is unpacked by position through Quad's generated component functions.
    // Cleared returns from the composable early, so no layout or semantics are emitted at all. For
    // Queued, the adjusted count both picks the plural form and fills the format argument.
    val (showPrimary, primaryText, showSecondary, secondaryText) = when (type) {
        is WaitTimeBannerType.Cleared -> return

        is WaitTimeBannerType.Queued -> Quad(
            type.showPrimary, queuedBannerText(type.range.lower, type.range.upper),
            type.showSecondary, pluralStringResource(
                id = R.plurals.bannerQueue,
                count = adjustQueueCount(type.queueCount),
                adjustQueueCount(type.queueCount)
            )
        )

        else -> Quad(
            true, stringResource(R.string.zuia_static_wait_time_banner_will_be_shortly),
            true, stringResource(R.string.zuia_static_wait_time_banner_you_are_up_next)
        )
    }
    // A highlighted banner uses the full border width in borderColor. Otherwise it gets a thinner
    // divider-sized stroke in dividerColor, faded by the configured alpha.
    val waitTimeBannerBorder = if (isHighlighted) {
        BorderStroke(dimensionResource(id = R.dimen.zuia_border_width), borderColor)
    } else {
        BorderStroke(
            width = dimensionResource(id = R.dimen.zuia_divider_size),
            color = dividerColor.copy(alpha = floatResource(id = R.dimen.zuia_wait_time_banner_border_alpha))
        )
    }

    // Modifier order matters here. The outer horizontal padding comes before the border, so the
    // border is inset from the edges. onFocusChanged sits before focusable so it sees that node's
    // focus. clip comes before background so the fill follows the rounded shape. The second
    // padding spaces the content inside the filled area.
    Column(
        modifier = modifier
            .defaultMinSize(minHeight = dimensionResource(id = R.dimen.zuia_wait_time_banner_min_height))
            .padding(horizontal = dimensionResource(id = R.dimen.zuia_spacing_medium))
            .fillMaxWidth()
            .onFocusChanged { onFocusChange(it.isFocused) }
            .focusable()
            .border(waitTimeBannerBorder, shape)
            .clip(shape)
            .background(backgroundColor)
            .padding(dimensionResource(id = R.dimen.zuia_spacing_medium))
            .semantics(mergeDescendants = true) {
                // The descendants are merged into one node, and the assertive live region makes
                // accessibility services announce a text change at once. This matters when the
                // queue position or wait range updates.
                liveRegion = LiveRegionMode.Assertive
            }
            .testTag("WaitTimeBannerTestTag"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
            // If both flags are false, no branch matches and only the empty bordered box is drawn.
            when {
                // In the two-line layout, only the primary line carries the clock icon. The
                // secondary line is plain centered text with its own alpha.
                showPrimary && showSecondary -> {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        WaitTimeText(iconColor, primaryText, primaryTextColor)
                        Text(
                            text = secondaryText,
                            color = secondaryTextColor.copy(alpha = floatResource(id = R.integer.zuia_wait_time_banner_subtitle_alpha)),
                            textAlign = TextAlign.Center,
                            modifier = Modifier
                                .align(Alignment.CenterHorizontally)
                                .semantics { contentDescription = secondaryText }
                        )
                    }
                }
                // When only one line is shown, that line gets the icon, and the secondary one
                // keeps secondaryTextColor.
                showPrimary -> WaitTimeText(iconColor, primaryText, primaryTextColor)
                showSecondary -> WaitTimeText(iconColor, secondaryText, secondaryTextColor)
            }
        }
    }

@Composable
private fun WaitTimeText(
    iconColor: Color,
    text: String,
    color: Color
) {
    // The id passed to appendInlineContent has to match the key in inlineContentMap, or the icon
    // placeholder renders empty.
    val annotatedString = buildAnnotatedString {
        appendInlineContent(id = "image")
        append(text)
    }

    // The placeholder is sized in sp, so the icon scales with the user's font size. TextCenter
    // centers it vertically on the text line.
    val inlineContentMap = mapOf(
        "image" to InlineTextContent(
            Placeholder(
                width = floatResource(R.dimen.zuia_wait_time_banner_icon_relative_width).sp,
                height = floatResource(R.dimen.zuia_wait_time_banner_icon_relative_height).sp,
                placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter
            )
        ) {
            ClockIcon(iconColor)
        }
    )

    // contentDescription is set to the plain text so screen readers skip the inline placeholder
    // and read only the message.
    Text(
        text = annotatedString,
        inlineContent = inlineContentMap,
        color = color,
        textAlign = TextAlign.Center,
        modifier = Modifier.semantics { contentDescription = text }
    )
}

@Composable
private fun ClockIcon(color: Color) {
    // The icon is decorative, so it has a null contentDescription. The aspect ratio fits its shape
    // inside the placeholder box.
    Icon(
        painter = painterResource(R.drawable.zuia_ic_clock),
        contentDescription = null,
        modifier = Modifier.aspectRatio(floatResource(R.dimen.zuia_wait_time_banner_icon_aspect_ratio)),
        tint = color
    )
}

/**
 * Delegates the choice of wording to WaitTimeQueuedBannerUtil based on the minimum and maximum
 * seconds, then formats the chosen string resource.
 */
@Composable
private fun queuedBannerText(minSeconds: Long, maxSeconds: Long): String {
    val statusType =
        WaitTimeQueuedBannerUtil.queuedBannerStatusType(minSeconds, maxSeconds)

    // This when is used as a return value, so it must cover every QueuedBannerStatusType. Adding a
    // subtype means adding a branch here. Range variants pass start and end, and the rest pass a
    // single value.
    return when (statusType) {
        is QueuedBannerStatusType.AboutDays ->
            stringResource(statusType.resId, statusType.value)

        is QueuedBannerStatusType.AboutHours ->
            stringResource(statusType.resId, statusType.value)

        is QueuedBannerStatusType.AboutMinute ->
            stringResource(statusType.resId, statusType.value)

        is QueuedBannerStatusType.AboutMinutes ->
            stringResource(statusType.resId, statusType.value)

        is QueuedBannerStatusType.DailyRange ->
            stringResource(statusType.resId, statusType.start, statusType.end)

        is QueuedBannerStatusType.HourlyRange ->
            stringResource(statusType.resId, statusType.start, statusType.end)

        is QueuedBannerStatusType.MinuteRange ->
            stringResource(statusType.resId, statusType.start, statusType.end)

        is QueuedBannerStatusType.WithinDays ->
            stringResource(statusType.resId, statusType.value)

        is QueuedBannerStatusType.WithinHours ->
            stringResource(statusType.resId, statusType.value)

        is QueuedBannerStatusType.WithinMinute ->
            stringResource(statusType.resId, statusType.value)

        is QueuedBannerStatusType.WithinMinutes ->
            stringResource(statusType.resId, statusType.value)
    }
}

// The displayed queue position excludes the current user once more than one is waiting.
private fun adjustQueueCount(queueCount: Int): Int {
    // For example, 4 waiting shows 3, while 1 and 0 are returned unchanged.
    return if (queueCount > 1) queueCount - 1 else queueCount
}

/**
 * A private four-value holder so the when in WaitTimeBanner can return both flags and both strings
 * in one destructurable result.
 */
private data class Quad(val first: Boolean, val second: String, val third: Boolean, val fourth: String)
