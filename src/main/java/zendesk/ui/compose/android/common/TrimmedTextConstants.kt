/*
 * Fixed font size, letter spacing and line height for trimmed text.
 */
package zendesk.ui.compose.android.common

import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

internal object TrimmedTextConstants {
    val fontSize = 20.sp
    val letterSpacing = 0.2.sp
    val lineHeight = 2.em
}
