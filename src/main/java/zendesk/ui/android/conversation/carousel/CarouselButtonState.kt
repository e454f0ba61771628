package zendesk.ui.android.conversation.carousel

/**
 * Represents the state of individual button
 *
 * @param text button text
 * @param isEnabled represents whether the button is currently able to respond to touch events
 * @param onClick callback to be called when the button is clicked
 * @param isLoading represents whether the button is currently loading
 */
data class CarouselButtonState(
    val text: String,
    val isEnabled: Boolean,
    val onClick: () -> Unit,
    val isLoading: Boolean = false,
)
