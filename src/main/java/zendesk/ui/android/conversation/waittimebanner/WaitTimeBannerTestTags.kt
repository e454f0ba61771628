/*
 * Holds no members; it only declares an internal namespace object.
 */
package zendesk.ui.android.conversation.waittimebanner

internal object WaitTimeBannerTestTags
