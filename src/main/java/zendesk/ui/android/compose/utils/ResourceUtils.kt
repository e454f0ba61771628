/*
 * Reads a float stored as a dimension resource from the current composition's Resources through
 * ResourcesCompat.
 */
package zendesk.ui.android.compose.utils

import androidx.annotation.DimenRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalResources
import androidx.core.content.res.ResourcesCompat

@Composable
internal fun floatResources(@DimenRes id: Int): Float =
    ResourcesCompat.getFloat(LocalResources.current, id)
