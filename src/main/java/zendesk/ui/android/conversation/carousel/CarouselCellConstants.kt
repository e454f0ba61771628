package zendesk.ui.android.conversation.carousel

/**
 * This file contains all the property default values for the [CarouselCell] component.
 */
internal object CarouselCellConstants {
}
