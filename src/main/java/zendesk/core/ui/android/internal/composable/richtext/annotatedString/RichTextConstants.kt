/*
 * Declares an empty singleton object that holds no members or state.
 */
package zendesk.core.ui.android.internal.composable.richtext.annotatedString

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
object RichTextConstants
