/*
 * Holds the test tag strings that CarouselCell attaches to the cell, its title and its
 * description.
 */
package zendesk.ui.android.conversation.carousel

internal object CarouselCellTestTags {
    const val CAROUSEL_CELL = "CarouselCellTestTag"
    const val CAROUSEL_CELL_DESCRIPTION = "CarouselCellDescriptionTestTag"
    const val CAROUSEL_CELL_TITLE = "CarouselCellTitleTestTag"
}
