/*
 * Declares an internal object with no members, visible within this module.
 */
package zendesk.ui.android.conversation.carousel

internal object CarouselCellPagerTestTags
