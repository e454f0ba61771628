/*
 * Builds private composables that each render ConversationHeader with a fixed mix of title,
 * subtitle, icon URL and option button. Title, accent and background colors are read from
 * MaterialTheme.colorScheme, so the header follows whatever theme encloses the call. The option
 * slot takes a composable lambda that calls one of the OptionButton renderers defined below. Each
 * back or option click goes through a lambda to a named no-argument function with an empty body,
 * so a click has no effect. Every render function is @Composable, so it can only be called from
 * within a composition.
 */
package zendesk.ui.android.conversation.header

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * Sets only the required title, colors, back handler and a separate accessibility title. Subtitle,
 * iconUrl and optionButton are left out, so they take whatever defaults ConversationHeader
 * declares.
 */
@Composable
private fun renderAccessibleToolbar() {
    ConversationHeader(
        title = "Message toolbar title",
        titleColor = MaterialTheme.colorScheme.onBackground,
        accentColor = MaterialTheme.colorScheme.onBackground,
        backgroundColor = MaterialTheme.colorScheme.background,
        onBackButtonClicked = { onAccessibleToolbarClick() },
        accessibilityTitle = "This is accessibility title",
    )
}

private fun onAccessibleToolbarClick() {
    // Stub function
}

/**
 * Supplies the option slot for renderToolbarWithOptionIcon. It uses the theme's onBackground
 * color, which matches the header's title and accent colors.
 */
@Composable
private fun renderOptionButtonOnBackground() {
    OptionButton(
        color = MaterialTheme.colorScheme.onBackground,
        onOptionClick = { onOptionButtonOnBackgroundClick() },
    )
}

private fun onOptionButtonOnBackgroundClick() {
    // Stub function
}

/**
 * Fills every optional slot at once: a subtitle, the literal "invalid-image" as iconUrl, and an
 * option button from renderOptionButton.
 */
@Composable
private fun renderToolbarWithSubtitleAndIcon() {
    ConversationHeader(
        title = "Message toolbar title",
        titleColor = MaterialTheme.colorScheme.onBackground,
        accentColor = MaterialTheme.colorScheme.onBackground,
        backgroundColor = MaterialTheme.colorScheme.background,
        onBackButtonClicked = { onToolbarWithSubtitleAndIconClick() },
        accessibilityTitle = "This is accessibility title",
        subtitle = "Message toolbar subtitle",
        iconUrl = "invalid-image",
        optionButton = { renderOptionButton() },
    )
}

private fun onToolbarWithSubtitleAndIconClick() {
    // Stub function
}

/**
 * Passes iconUrl without a subtitle or option button, so only the icon differs from
 * renderAccessibleToolbar.
 */
@Composable
private fun renderToolbarWithInvalidIcon() {
    ConversationHeader(
        title = "Message toolbar title",
        titleColor = MaterialTheme.colorScheme.onBackground,
        accentColor = MaterialTheme.colorScheme.onBackground,
        backgroundColor = MaterialTheme.colorScheme.background,
        onBackButtonClicked = { onToolbarWithInvalidIconClick() },
        accessibilityTitle = "This is accessibility title",
        iconUrl = "invalid-image",
    )
}

private fun onToolbarWithInvalidIconClick() {
    // Stub function
}

/**
 * Passes long title and subtitle strings together with an icon but no option button.
 */
@Composable
private fun renderLongTitleToolbar() {
    ConversationHeader(
        title = "Very very very very very Long Message toolbar title",
        titleColor = MaterialTheme.colorScheme.onBackground,
        accentColor = MaterialTheme.colorScheme.onBackground,
        backgroundColor = MaterialTheme.colorScheme.background,
        onBackButtonClicked = { onLongTitleToolbarClick() },
        accessibilityTitle = "This is accessibility title",
        subtitle = "Very very very very very very Long Message toolbar subtitle",
        iconUrl = "invalid-image",
    )
}

private fun onLongTitleToolbarClick() {
    // Stub function
}

/**
 * Supplies the option slot for renderToolbarWithSubtitleAndIcon.
 */
@Composable
private fun renderOptionButton() {
    OptionButton(
        color = MaterialTheme.colorScheme.onBackground,
        onOptionClick = { onOptionButtonClick() },
    )
}

private fun onOptionButtonClick() {
    // Stub function
}

/**
 * Supplies the option slot for renderToolbarWithNullIcon. Apart from its click handler, it is the
 * same as the other OptionButton renderers here.
 */
@Composable
private fun renderOptionButtonAccessibility() {
    OptionButton(
        color = MaterialTheme.colorScheme.onBackground,
        onOptionClick = { onOptionButtonAccessibilityClick() },
    )
}

private fun onOptionButtonAccessibilityClick() {
    // Stub function
}

/**
 * Pairs an icon with an option button but passes no subtitle.
 */
@Composable
private fun renderToolbarWithOptionIcon() {
    ConversationHeader(
        title = "Message toolbar title",
        titleColor = MaterialTheme.colorScheme.onBackground,
        accentColor = MaterialTheme.colorScheme.onBackground,
        backgroundColor = MaterialTheme.colorScheme.background,
        onBackButtonClicked = { onToolbarWithOptionIconClick() },
        accessibilityTitle = "This is accessibility title",
        iconUrl = "invalid-image",
        optionButton = { renderOptionButtonOnBackground() },
    )
}

private fun onToolbarWithOptionIconClick() {
    // Stub function
}

/**
 * Uses the same long texts as renderLongTitleToolbar and adds an option button through
 * renderOptionButtonAlt.
 */
@Composable
private fun renderLongTitleToolbarWithIcon() {
    ConversationHeader(
        title = "Very very very very very Long Message toolbar title",
        titleColor = MaterialTheme.colorScheme.onBackground,
        accentColor = MaterialTheme.colorScheme.onBackground,
        backgroundColor = MaterialTheme.colorScheme.background,
        onBackButtonClicked = { onLongTitleToolbarWithIconClick() },
        accessibilityTitle = "This is accessibility title",
        subtitle = "Very very very very very very Long Message toolbar subtitle",
        iconUrl = "invalid-image",
        optionButton = { renderOptionButtonAlt() },
    )
}

private fun onLongTitleToolbarWithIconClick() {
    // Stub function
}

/**
 * Passes a subtitle but neither iconUrl nor an option button.
 */
@Composable
private fun renderToolbarWithSubtitle() {
    ConversationHeader(
        title = "Message toolbar title",
        titleColor = MaterialTheme.colorScheme.onBackground,
        accentColor = MaterialTheme.colorScheme.onBackground,
        backgroundColor = MaterialTheme.colorScheme.background,
        onBackButtonClicked = { onToolbarWithSubtitleClick() },
        accessibilityTitle = "This is accessibility title",
        subtitle = "Message toolbar subtitle",
    )
}

private fun onToolbarWithSubtitleClick() {
    // Stub function
}

/**
 * Leaves out iconUrl, so the icon is whatever ConversationHeader's default gives. An option button
 * is still attached through renderOptionButtonAccessibility.
 */
@Composable
private fun renderToolbarWithNullIcon() {
    ConversationHeader(
        title = "Message toolbar title",
        titleColor = MaterialTheme.colorScheme.onBackground,
        accentColor = MaterialTheme.colorScheme.onBackground,
        backgroundColor = MaterialTheme.colorScheme.background,
        onBackButtonClicked = { onToolbarWithNullIconClick() },
        accessibilityTitle = "This is accessibility title",
        optionButton = { renderOptionButtonAccessibility() },
    )
}

private fun onToolbarWithNullIconClick() {
    // Stub function
}

/**
 * Supplies the option slot for renderLongTitleToolbarWithIcon.
 */
@Composable
private fun renderOptionButtonAlt() {
    OptionButton(
        color = MaterialTheme.colorScheme.onBackground,
        onOptionClick = { onOptionButtonAltClick() },
    )
}

private fun onOptionButtonAltClick() {
    // Stub function
}

/**
 * Uses the same arguments as renderToolbarWithSubtitleAndIcon but with no option button.
 */
@Composable
private fun renderToolbarWithSubtitleAndInvalid() {
    ConversationHeader(
        title = "Message toolbar title",
        titleColor = MaterialTheme.colorScheme.onBackground,
        accentColor = MaterialTheme.colorScheme.onBackground,
        backgroundColor = MaterialTheme.colorScheme.background,
        onBackButtonClicked = { onToolbarWithSubtitleAndInvalidClick() },
        accessibilityTitle = "This is accessibility title",
        subtitle = "Message toolbar subtitle",
        iconUrl = "invalid-image",
    )
}

private fun onToolbarWithSubtitleAndInvalidClick() {
    // Stub function
}
