/*
 * Declares an empty private object that has no members.
 */
package zendesk.ui.compose.android.common

private object RetryErrorConstants
