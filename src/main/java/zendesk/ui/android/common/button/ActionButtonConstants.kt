/*
 * Declares an internal object with no members in the action button package.
 */
package zendesk.ui.android.common.button

internal object ActionButtonConstants
