/*
 * Draws an options menu as a column: a centered title, a spacer, then a lazily built list with one
 * row per option, on a background whose top corners are rounded. Each row takes its label and icon
 * from the resource ids on its OptionMenuType, and a tap hands that same type back through
 * onOptionMenuClick, so the caller decides what each option does. All colors come in as parameters
 * rather than being read from a theme. Test tags from OptionMenuTestTags mark the container, title
 * and list, and two previews show the full option set and a single option.
 */
package zendesk.ui.android.conversation.optionmenu

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import zendesk.ui.android.R
import zendesk.ui.android.conversation.optionmenuitem.OptionMenuItem

/**
 * Rows appear in the order of options; an empty list still shows the title and spacer but no rows.
 * itemTextColor also serves as the ripple color of each row.
 */
@Composable
internal fun OptionMenu(
    options: ImmutableList<OptionMenuType>,
    titleColor: Color,
    itemTextColor: Color,
    backgroundColor: Color,
    itemIconColor: Color,
    onOptionMenuClick: (OptionMenuType) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only the top corners are rounded, so the bottom edge stays square. Because background comes
    // before padding in the chain, the color also fills the padded area.
    Column(
        modifier = modifier
            .background(
                color = backgroundColor,
                shape = RoundedCornerShape(
                    topStart = dimensionResource(R.dimen.zuia_option_menu_corner_radius),
                    topEnd = dimensionResource(R.dimen.zuia_option_menu_corner_radius),
                )
            )
            .fillMaxWidth()
            .padding(
                top = dimensionResource(R.dimen.zuia_vertical_spacing_large),
                bottom = dimensionResource(R.dimen.zuia_vertical_spacing_xlarge)
            )
            .testTag(OptionMenuTestTags.OPTION_MENU),
        verticalArrangement = Arrangement.Top,
    ) {
        // focusable plus heading semantics let accessibility services stop on the title and
        // announce it as a heading. The dimension resources are turned into sp through .value, so
        // a 16dp resource becomes 16.sp and the text then scales with the user's font size.
        Text(
            modifier = Modifier
                .focusable()
                .fillMaxWidth()
                .semantics { heading() }
                .testTag(OptionMenuTestTags.OPTION_MENU_TITLE)
                .padding(vertical = dimensionResource(R.dimen.zuia_vertical_spacing_large)),
            text = stringResource(R.string.zuia_options_menu_bottom_sheet_title),
            color = titleColor,
            textAlign = TextAlign.Center,
            style = TextStyle.Default.copy(
                fontSize = dimensionResource(R.dimen.zuia_option_menu_title_text_size).value.sp,
                lineHeight = dimensionResource(R.dimen.zuia_option_menu_title_line_height).value.sp,
                letterSpacing = dimensionResource(R.dimen.zuia_option_menu_title_letter_spacing).value.sp,
                fontWeight = FontWeight.W500,
            ),
        )

        // size sets width and height alike, but inside a Column only the height adds space between
        // the title and the list.
        Spacer(
            modifier = Modifier.size(dimensionResource(
                R.dimen.zuia_option_menu_item_padding_vertical))
        )

        // spacedBy puts gaps only between rows, not before the first row or after the last one.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .testTag(OptionMenuTestTags.OPTION_MENU_ITEM_LIST),
            verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.zuia_vertical_spacing_large)),
        ) {
            // Rows are built by index with no keys, so a row's identity follows its position in
            // options.
            items(options.size) { index ->
                val item = options[index]
                // The click lambda captures this row's item, so the callback gets the exact type
                // shown in the row.
                OptionMenuItem(
                    text = stringResource(id = item.textResId),
                    textColor = itemTextColor,
                    iconResId = item.iconResId,
                    rippleColor = itemTextColor,
                    iconColor = itemIconColor,
                    onClick = { onOptionMenuClick(item) },
                )
            }
        }
    }
}

/**
 * Previews the default list from OptionMenuConstants on a 20% alpha onBackground fill.
 */
@Preview
@Composable
private fun OptionMenuPreview() {
    Surface {
        OptionMenu(
            options = OptionMenuConstants.getOptions(),
            titleColor = MaterialTheme.colorScheme.onBackground,
            itemTextColor = MaterialTheme.colorScheme.onBackground,
            backgroundColor = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.2f),
            itemIconColor = MaterialTheme.colorScheme.onBackground,
            onOptionMenuClick = {},
        )
    }
}

/**
 * Previews the single-row case.
 */
@Preview
@Composable
private fun OptionMenuDownloadTranscriptOnlyPreview() {
    Surface {
        OptionMenu(
            options = listOf(OptionMenuType.DownloadTranscript).toImmutableList(),
            titleColor = MaterialTheme.colorScheme.onBackground,
            itemTextColor = MaterialTheme.colorScheme.onBackground,
            backgroundColor = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.2f),
            itemIconColor = MaterialTheme.colorScheme.onBackground,
            onOptionMenuClick = {},
        )
    }
}
