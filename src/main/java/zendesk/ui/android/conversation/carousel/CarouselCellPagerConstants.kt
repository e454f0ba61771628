/*
 * Declares a private object with no members, visible only in this file.
 */
package zendesk.ui.android.conversation.carousel

private object CarouselCellPagerConstants
